/*
 * Supplies callers with a new, unconfigured Builder on each createBuilder call, so connection
 * settings are not shared between callers.
 */
package br.com.velvonor.wsclient;

import br.com.velvonor.wsclient.shared.Builder;
import br.com.velvonor.wsclient.shared.BuilderFactoryInterface;
import br.com.velvonor.wsclient.shared.BuilderInterface;

public class BuilderFactory implements BuilderFactoryInterface
{
    public BuilderFactory()
    {
        super();
    }

    public BuilderInterface createBuilder() {
        return new Builder();
    }
}
