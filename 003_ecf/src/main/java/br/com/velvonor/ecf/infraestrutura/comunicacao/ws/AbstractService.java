/*
 * A base for SOAP clients. build() must run before invoke or invokeAsync, because it creates the
 * invoker. It gets a builder from Bootstrap, fills the location, port name and SOAP action from
 * the subclass's abstract methods, and loads the key and trust stores from the logged-in company's
 * certificate. invoke sends a SOAPMessage synchronously, logs the request and response, and keeps
 * the response in responseContent. invokeAsync passes raw XML and a handler to the invoker. Both
 * turn failures into InvokeWebserviceException. Subclasses supply the envelope and the endpoint
 * details.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.ws;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.XMLHelper;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;
import br.com.velvonor.wsclient.shared.AsyncResponseHandlerInterface;
import br.com.velvonor.wsclient.shared.BuilderInterface;
import br.com.velvonor.wsclient.shared.InvokerInterface;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.xml.sax.SAXException;

public abstract class AbstractService {

    /**
     * Logger is keyed by the runtime class, so entries name the concrete subclass.
     */
    protected Logger log = Logger.getLogger(this.getClass());
    protected BuilderInterface builder;
    protected InvokerInterface invoker;
    /**
     * This holds the body of the most recent synchronous invoke. It is null before the first call
     * and is left untouched by invokeAsync. It is a per-instance field, so concurrent invokes on
     * one instance overwrite each other.
     */
    protected String responseContent;

    protected String instrucaoPadraoXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * Constrói o invoker, setando certificado digital, location, portName e
     * soapAction
     */
    public void build() throws IOException, GeneralSecurityException, NoCertificateException, URLWebServiceException {
        // A new builder is created on every call, so calling build again replaces both builder and
        // invoker.
        builder = Bootstrap.getBuilderFactoryInterface().createBuilder();
        // -Dfiscal.ws.url (such as https://localhost:8443) takes the place of the address's scheme, host and port
        builder.setLocation(getBindUrl().replaceFirst("^\\w+://[^/]+", System.getProperty("fiscal.ws.url", "$0")));
        // The port QName is built from the local name only; build does not use
        // getPortQualifiedName.
        builder.setPortName(new QName(getPortName()));
        builder.setSoapAction(getSOAPAction());

        // Certificate data has to reach the builder before builder.build(), so the invoker it
        // creates carries the keys.
        setCertificadoDigital();

        invoker = builder.build();
        log.debug("Construída a instância do Invoker");
    }

    private void setCertificadoDigital() throws IOException, NoCertificateException {
        // setando o certificado digital
        if (EmpresaHelper.getCertificadoEmpresaLogada().isCertificadoCartao()) {
            // In the card (A3) branch, the key store type comes from
            // CertificadoHelper.carregarKeyStoreA3 with the certificate password. The key store
            // stream is just the bytes "NONE", and the alias selects the entry to use.
            builder.setKeyStoreType(CertificadoHelper.carregarKeyStoreA3(EmpresaHelper.getCertificadoEmpresaLogada().getSenha()));
            builder.setKeyStore(new ByteArrayInputStream("NONE".getBytes()));
            builder.setAlias(EmpresaHelper.getCertificadoEmpresaLogada().getAlias());
        } else {
            // In the file branch, the stored certificate bytes are the key store itself; no type
            // or alias is set here.
            builder.setKeyStore(new ByteArrayInputStream(EmpresaHelper.getCertificadoEmpresaLogada().getBytes()));
        }
        try {
            // FileLocator.toFileURL turns the bundle entry into a file-system URL so
            // FileInputStream can open it.
            builder.setTrustStore(new FileInputStream(FileLocator.toFileURL(
                    Bootstrap.getDefault().getBundle().getEntry("jks/documentos-all.jks")).getFile()));
        } catch (IOException e) {
            log.debug("Não foi possível encontrar/manipular o arquivo 'jks/documentos-all.jks' com as configurações do certificado", e);
            // The new IOException carries no cause; the original exception is kept only in the
            // debug log entry above.
            throw new IOException(
                    "Não foi possível encontrar/manipular o arquivo 'jks/documentos-all.jks' com as configurações do certificado");
        }
        // The same company certificate password is used for the key store in both branches.
        builder.setKeyStorePassword(EmpresaHelper.getCertificadoEmpresaLogada().getSenha());
        builder.setTrustStorePassword("changeit");

        // This runs last, after every store and password has been given to the builder.
        CertificadoHelper.configurarCertificadoDigital();
        log.debug("Informado os dados do Certificado Digital");
    }

    /**
     * Invoca o webservice
     * 
     * @param message Mensagem SOAP a ser enviada
     * @return Conteúdo da resposta do webservice
     * @throws InvokeWebserviceException
     */
    public String invoke(SOAPMessage message) throws InvokeWebserviceException {
        // A null message raises IllegalArgumentException, which is not an
        // InvokeWebserviceException, so callers that catch only the latter will not handle it.
        if (message == null)
            throw new IllegalArgumentException("Não é possível invocar um web service sem o XML. "
                    + "(Argument \"message\" cannot be null).");

        try {
            // The request is logged in full at info level. The XML conversion happens inside the
            // try, so a conversion failure is also wrapped as InvokeWebserviceException.
            log.info("Invoke Web Service [" + this.getClass().getSimpleName() + "] REQUEST: " + XMLHelper.convertSoapToXml(message));
            // If build() was never called, invoker is null; the resulting NullPointerException is
            // caught below and wrapped.
            this.responseContent = invoker.invoke(message);
            log.info("Invoke Web Service [" + this.getClass().getSimpleName() + "] RESPONSE: " + this.responseContent);
            return responseContent;
        } catch (UnknownHostException e) {
            log.debug("Erro ao conectar-se com o Web Service [" + this.getClass().getSimpleName() + "]", e);
            throw new InvokeWebserviceException("Erro ao conectar-se com o servidor da SEFAZ. Verifique a conexão com a internet",
                    e);
        } catch (Exception e) {
            log.debug("Ocorreu um erro no wsclient ao invocar o web service.", e);
            // A null message is turned into "" so the contains checks below cannot throw.
            String mensagem = e.getMessage() != null ? e.getMessage() : "";
            // The checks run in order. "Connection reset" gives the state-authorization message,
            // "403: Forbidden" gives the private-key message, and anything else is wrapped
            // unchanged with its cause.
            if (mensagem.contains("Connection reset")) {
                throw new InvokeWebserviceException(
                        "ACESSO NEGADO: Verifique se a empresa tem liberação, junto a Receita Estadual, para emis" + "são de documentos fiscais!", e);
            } else if (mensagem.contains("403: Forbidden")) {
                throw new InvokeWebserviceException(
                        "ACESSO NEGADO pela SEFAZ: Verifique se o certificado" + " foi exportado com a chave privada!", e);
            } else {
                throw new InvokeWebserviceException(e);
            }
        }
    }

    /**
     * Usado para invocar o webservice de forma assíncrona (processando uma
     * resposta futuramente)
     * 
     * @param xml Xml do documento que esta sendo enviado
     * @param responseHandler Instância do Handler que cuidará da resposta
     * @throws InvokeWebserviceException
     */
    public void invokeAsync(String xml, AsyncResponseHandlerInterface responseHandler) throws InvokeWebserviceException {
        // isEmpty rejects null and "" but accepts a string of only whitespace.
        if (StringUtils.isEmpty(xml))
            throw new IllegalArgumentException("Não é possível invocar um web service sem o XML. "
                    + "(Argument \"xml\" cannot be null).");

        try {
            // Unlike invoke, the request is logged at debug level, and responseContent is not set;
            // the response goes to responseHandler instead.
            log.debug("Invoke Web Service [" + this.getClass().getSimpleName() + "] REQUEST: " + xml);
            invoker.invokeAsync(xml, responseHandler);
        } catch (Exception e) {
            log.debug("Ocorreu um erro no wsclient ao invocar de forma assíncrona o Web Service [" + this.getClass().getSimpleName() + "]", e);
            // Only the 403 text gets a custom message here; there is no special case for an
            // unknown host or a connection reset.
            if (e.getMessage() != null && e.getMessage().contains("403: Forbidden")) {
                throw new InvokeWebserviceException(
                        "ACESSO NEGADO pela SEFAZ: Verifique se o certificado" + " foi exportado com a chave privada!", e);
            } else {
                throw new InvokeWebserviceException(e);
            }
        }
    }

    /**
     * Returns the last synchronous response, or null if invoke has not succeeded yet.
     */
    public String getResponseContent() {
        return responseContent;
    }

    /**
     * Envelopa o xml antes de enviá-lo para o webservice
     * 
     * @param xml
     * @return
     * @throws EnvelopXmlException
     */
    public abstract SOAPMessage enveloparXml(String xml) throws EnvelopXmlException;

    protected abstract String removeUnnecessaryTags(String xml) throws ParserConfigurationException, SAXException, IOException,
            URLWebServiceException;

    /**
     * build() reads getBindUrl, getPortName and getSOAPAction; the other abstract getters are not
     * called in this class.
     */
    protected abstract String getPortName() throws URLWebServiceException;

    protected abstract QName getPortQualifiedName() throws URLWebServiceException;

    protected abstract String getBindUrl() throws URLWebServiceException;

    protected abstract String getSOAPAction() throws URLWebServiceException;

    protected abstract String getNamespace() throws URLWebServiceException;
}
