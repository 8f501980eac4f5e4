/*
 * Service contract through which callers obtain a BuilderInterface to configure.
 */
package br.com.velvonor.wsclient.shared;

public interface BuilderFactoryInterface
{
    public BuilderInterface createBuilder();
}
