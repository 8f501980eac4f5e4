/*
 * Connection settings are set through these setters, then a build method returns an invoker;
 * location and port name must be set first, or building throws IllegalArgumentException.
 */
package br.com.velvonor.wsclient.shared;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.xml.namespace.QName;

public interface BuilderInterface
{
    public InvokerInterface buildSoapV1_1() throws IOException, GeneralSecurityException, IllegalArgumentException;
    public InvokerInterface build() throws IOException, GeneralSecurityException, IllegalArgumentException;
    public InvokerInterface buildImportacao() throws IOException, GeneralSecurityException, IllegalArgumentException;

    void setPortName(QName portName);
    void setSoapAction(String sOAPAction);
    void setLocation(String url);

    void setKeyStoreType(String keyStoreType);
    /**
     * Each build closes both the key store and trust store streams, so set fresh streams before
     * building again.
     */
    void setKeyStore(InputStream keyStore);
    void setKeyStorePassword(String keyStorePassword);

    void setTrustStore(InputStream trustStore);
    void setTrustStorePassword(String trustStorePassword);

    void setAlias(String alias);
}
