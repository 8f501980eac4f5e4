package br.com.velvonor.wsclient.shared;

import br.com.velvonor.wsclient.Invoker;
import br.com.velvonor.wsclient.ssl.SSLSocketFactoryGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLSocketFactory;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * A mutable builder with no synchronization. build closes the key and trust streams, so set fresh
 * streams before building again.
 */
public class Builder implements BuilderInterface
{
    /** Propriedade do JAX-WS (jaxws-rt) para a fábrica de sockets SSL. */
    private static final String SSL_SOCKET_FACTORY = "com.sun.xml.ws.transport.https.client.SSLSocketFactory";

    /** Logger */
    protected Logger log = Logger.getLogger(getClass());

    private QName portName = null;
    private String soapAction = null;
    private String location = null;
    private InputStream keyStore = null;
    /**
     * Defaults are a PKCS12 key store, empty passwords and an empty alias.
     */
    private String keyStoreType = "PKCS12";
    private String keyStorePassword = "";
    private InputStream trustStore = null;
    private String trustStorePassword = "";
    private String alias = "";

    public Builder() {
        super();
    }

    /**
     * throws IOException
     * throws GeneralSecurityException
     * throws IllegalArgumentException Exceção lançada quando o location ou o portname não são informados.
     * @return Um objeto invocador do serviço web.
     */
    public InvokerInterface buildSoapV1_1() throws IOException, GeneralSecurityException, IllegalArgumentException
    {
        // Builds a SOAP 1.1 over HTTP binding.
        return this.build(javax.xml.ws.soap.SOAPBinding.SOAP11HTTP_BINDING);
    }

    /**
     * throws IOException
     * throws GeneralSecurityException
     * throws IllegalArgumentException Exceção lançada quando o location ou o portname não são informados.
     * @return Um objeto invocador do serviço web.
     */
    public InvokerInterface build() throws IOException, GeneralSecurityException, IllegalArgumentException
    {
        // Builds a SOAP 1.2 over HTTP binding.
        return this.build(javax.xml.ws.soap.SOAPBinding.SOAP12HTTP_BINDING);
    }

    /**
     * throws IOException
     * throws GeneralSecurityException
     * throws IllegalArgumentException Exceção lançada quando o location ou o portname não são informados.
     * @return Um objeto invocador do serviço web.
     */
    public InvokerInterface buildImportacao() throws IOException, GeneralSecurityException, IllegalArgumentException
    {
        // Like build() but with a cleared request context, always SOAP 1.2.
        return this.buildImportacao(javax.xml.ws.soap.SOAPBinding.SOAP12HTTP_BINDING);
    }

    public InvokerInterface build(final String soapVersion) throws IOException, GeneralSecurityException, IllegalArgumentException
    {
        // Only null is rejected, so an empty location passes this check and fails later.
        String location = getLocation();

        if (location == null) {
            throw new IllegalArgumentException("Webservice location não informado.");
        }
        if (portName == null) {
            throw new IllegalArgumentException("PortName não informado.");
        }

        log.debug("Usando URL de bind: \"" + location + "\"");

        // Both streams are closed when this block ends, on success or failure. Null streams are
        // allowed.
        try (InputStream keyStore = getKeyStore();
             InputStream trustStore = getTrustStore())
        {
            final QName portName = getPortName();

            final String alias = getAlias();
            final String keyStoreType = getKeyStoreType();
            final String keyStorePassword = getKeyStorePassword();
            final String trustStorePassword = getTrustStorePassword();

            // The service is named after the port QName. A single port is added for the given
            // binding.
            Service service = Service.create(portName);

            // soapVersion is a binding ID such as SOAPBinding.SOAP12HTTP_BINDING, not a version
            // number.
            service.addPort(portName, soapVersion, location);

            Dispatch<SOAPMessage> dispatch = service.createDispatch(portName, SOAPMessage.class, Service.Mode.MESSAGE);

            // Client SSL is configured only when a key store is given. A trust store alone is
            // ignored.
            if (keyStore != null)
            {
                SSLSocketFactoryGenerator SSLSocketFactoryGenerator = new SSLSocketFactoryGenerator(alias, keyStore, keyStoreType, keyStorePassword, trustStore, trustStorePassword);

                SSLSocketFactory sslSocketFactory = SSLSocketFactoryGenerator.getSSLSocketFactory();

                dispatch.getRequestContext().put(SSL_SOCKET_FACTORY, sslSocketFactory);
            }

            // The SOAPAction header is sent only when the action is non-empty.
            if (StringUtils.isNotEmpty(getSoapAction()))
            {
                dispatch.getRequestContext().put(BindingProvider.SOAPACTION_USE_PROPERTY, Boolean.TRUE);
                dispatch.getRequestContext().put(BindingProvider.SOAPACTION_URI_PROPERTY, getSoapAction());
            }

            return new Invoker(dispatch);
        }
        catch (IOException ex) {
            throw new IOException("Houve um problema ao ler o certificado.", ex);
        }
        catch (GeneralSecurityException ex) {
            throw new GeneralSecurityException("Houve uma falha na autenticação do certificado.", ex);
        }
    }

    public InvokerInterface buildImportacao(final String soapVersion) throws IOException, GeneralSecurityException, IllegalArgumentException
    {
        String location = getLocation();

        if (location == null) {
            throw new IllegalArgumentException("Webservice location não informado.");
        }
        if (portName == null) {
            throw new IllegalArgumentException("PortName não informado.");
        }

        log.debug("Usando URL de bind: \"" + location + "\"");

        try (InputStream keyStore = getKeyStore();
             InputStream trustStore = getTrustStore())
        {
            final QName portName = getPortName();

            final String alias = getAlias();
            final String keyStoreType = getKeyStoreType();
            final String keyStorePassword = getKeyStorePassword();
            final String trustStorePassword = getTrustStorePassword();

            Service service = Service.create(portName);

            service.addPort(portName, soapVersion, location);

            Dispatch<SOAPMessage> dispatch = service.createDispatch(portName, SOAPMessage.class, Service.Mode.MESSAGE);

            // This is the only difference from build: the request context is emptied first,
            // dropping any default properties, before SSL and SOAPAction are added. Key by key from a
            // copy, as jaxws-rt's clear() removes while it iterates; the port's address stays (jaxws-rt
            // refuses to remove it).
            new java.util.ArrayList<>(dispatch.getRequestContext().keySet()).stream().filter(chave -> !BindingProvider.ENDPOINT_ADDRESS_PROPERTY.equals(chave))
                    .forEach(dispatch.getRequestContext()::remove);

            if (keyStore != null)
            {
                SSLSocketFactoryGenerator SSLSocketFactoryGenerator = new SSLSocketFactoryGenerator(alias, keyStore, keyStoreType, keyStorePassword, trustStore, trustStorePassword);

                SSLSocketFactory sslSocketFactory = SSLSocketFactoryGenerator.getSSLSocketFactory();

                dispatch.getRequestContext().put(SSL_SOCKET_FACTORY, sslSocketFactory);
            }

            if (StringUtils.isNotEmpty(getSoapAction()))
            {
                dispatch.getRequestContext().put(BindingProvider.SOAPACTION_USE_PROPERTY, Boolean.TRUE);
                dispatch.getRequestContext().put(BindingProvider.SOAPACTION_URI_PROPERTY, getSoapAction());
            }

            return new Invoker(dispatch);
        }
        catch (IOException ex) {
            throw new IOException("Houve um problema ao ler o certificado.", ex);
        }
        catch (GeneralSecurityException ex) {
            throw new GeneralSecurityException("Houve uma falha na autenticação do certificado.", ex);
        }
    }

    /**
     * Tipo de chave para autenticação cliente server.
     * Valores comuns são PKCS12 e JKS.
     *
     * @return Tipo de keyStore
     */
    public String getKeyStoreType()
    {
        return keyStoreType;
    }

    /**
     * Tipo de chave para autenticação cliente server.
     * Valores comuns são PKCS12 e JKS.
     *
     * @param keyStoreType Tipo de keyStore
     */
    public void setKeyStoreType(final String keyStoreType)
    {
        this.keyStoreType = keyStoreType;
    }

    /**
     * Alias do certificado cliente no keyStore.
     *
     * @return Alias do certificado.
     */
    public String getAlias()
    {
        return alias;
    }

    /**
     * Alias do certificado cliente no keyStore.
     *
     * @param alias Alias do certificado.
     */
    public void setAlias(final String alias)
    {
        this.alias = alias;
    }

    /**
     * Chave para autenticação cliente server.
     *
     * @return Fluxo contendo o keyStore.
     */
    public InputStream getKeyStore()
    {
        return keyStore;
    }

    /**
     * Chave para autenticação cliente server.
     *
     * @param keyStore Fluxo contendo o keyStore.
     */
    public void setKeyStore(final InputStream keyStore)
    {
        // The stream is stored as given and is consumed and closed by the next build.
        this.keyStore = keyStore;
    }

    /**
     * Senha do keyStore.
     *
     * @return Senha do keyStore
     */
    public String getKeyStorePassword()
    {
        return keyStorePassword;
    }

    /**
     * Senha do keyStore.
     *
     * @param keyStorePassword Senha do keyStore
     */
    public void setKeyStorePassword(final String keyStorePassword)
    {
        this.keyStorePassword = keyStorePassword;
    }

    /**
     * Chave para autenticação no servidor. Chaves conhecidas do servidor aceitas automaticamente.
     *
     * @return Fluxo contendo o trustStore.
     */
    public InputStream getTrustStore()
    {
        return trustStore;
    }

    /**
     * Chave para autenticação no servidor.
     *
     * @param trustStore Fluxo contendo o trustStore.
     */
    public void setTrustStore(final InputStream trustStore)
    {
        this.trustStore = trustStore;
    }

    /**
     * Senha do trustStore.
     *
     * @return Senha do trustStore
     */
    public String getTrustStorePassword()
    {
        return trustStorePassword;
    }

    /**
     * Senha do trustStore.
     *
     * @param trustStorePassword Senha do trustStore
     */
    public void setTrustStorePassword(final String trustStorePassword)
    {
        this.trustStorePassword = trustStorePassword;
    }

    /**
     * PortName da conexão.
     *
     * @param portName PortName da conexão.
     */
    public void setPortName(final QName portName)
    {
        this.portName = portName;
    }

    /**
     * @return PortName da conexão.
     */
    public QName getPortName()
    {
        return portName;
    }

    /**
     * @return SoapAction para ser utilizado.
     */
    public String getSoapAction()
    {
        return soapAction;
    }

    /**
     * @param sOAPAction SoapAction para ser utilizado.
     */
    public void setSoapAction(final String sOAPAction)
    {
        this.soapAction = sOAPAction;
    }

    /**
     * @return URL do WebService.
     */
    public String getLocation()
    {
        return location;
    }

    /**
     * @param url URL do WebService.
     */
    public void setLocation(final String url)
    {
        this.location = url;
    }
}
