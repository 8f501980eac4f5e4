package br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice;

import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.emissordoc.infraestrutura.helpers.CertificadoHelper;
import br.com.velvonor.emissordoc.infraestrutura.helpers.XMLHelper;
import br.com.velvonor.wsclient.shared.AsyncResponseHandlerInterface;
import br.com.velvonor.wsclient.shared.Builder;
import br.com.velvonor.wsclient.shared.BuilderInterface;
import br.com.velvonor.wsclient.shared.InvokerInterface;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.xml.sax.SAXException;

/**
 * Representa o conceito de um web service.
 */
public abstract class AbstractService {

	protected Logger log = Logger.getLogger(getClass());

	protected WebServiceManager.EmissorDocumentoConfiguracoes configuracoesAplicativo;

	protected BuilderInterface construtorWsClient;

	protected InvokerInterface invocadorWsClient;

	protected String responseContent;

	protected String instrucaoPadraoXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"; //$NON-NLS-1$

	/**
	 * Inicializa o client responsável pela invocação do web service.
	 * 
	 * @param configuracoesAplicativo
	 *            parâmetros necessário para a geração dos dados do web service
	 */
	public void build(final WebServiceManager.EmissorDocumentoConfiguracoes configuracoesAplicativo) throws IOException,
	        GeneralSecurityException, NoCertificateException, URLWebServiceException {

		// This is stored first because the abstract getters called next and setCertificadoDigital
		// read the configuration fields.
		this.configuracoesAplicativo = configuracoesAplicativo;

		this.construtorWsClient = new Builder();
		// The location, port name and SOAP action come from subclass hooks; any of them can throw
		// URLWebServiceException, and then build stops before an invoker exists.
		// -Dfiscal.ws.url (such as https://localhost:8443) takes the place of the address's scheme, host and port
		this.construtorWsClient.setLocation(this.getBindUrl().replaceFirst("^\\w+://[^/]+", System.getProperty("fiscal.ws.url", "$0")));
		this.construtorWsClient.setPortName(new QName(this.getPortName()));
		this.construtorWsClient.setSoapAction(this.getSOAPAction());

		// The certificate and truststore must be set on the Builder before build(), since the
		// Invoker is made from whatever the Builder holds at that moment.
		this.setCertificadoDigital();

		// Until build completes, invocadorWsClient is null, and invoke or invokeAsync would fail
		// with a NullPointerException.
		this.invocadorWsClient = this.construtorWsClient.build();
		this.log.debug("Construída a instância do Invoker"); //$NON-NLS-1$
	}

	/**
	 * Captura as informações do certificado digital e o disponibiliza para ser utilizado na conexão com o web service.
	 * 
	 * @throws NoCertificateException
	 */
	private void setCertificadoDigital() throws IOException, NoCertificateException {

		// Define o certificado digital
		if (this.configuracoesAplicativo.getCertificadoDigital().isCertificadoCartao()) {
			// For a card certificate the key store type comes from the A3 loader, and the key is
			// chosen by alias. The "NONE" stream only stands in for a key store file.
			this.construtorWsClient.setKeyStoreType(CertificadoHelper.carregarKeyStoreA3(this.configuracoesAplicativo
			        .getCertificadoDigital()));
			this.construtorWsClient.setKeyStore(new ByteArrayInputStream("NONE".getBytes())); //$NON-NLS-1$
			this.construtorWsClient.setAlias(this.configuracoesAplicativo.getCertificadoDigital().getAlias());
		} else {
			// A file certificate is passed to the Builder as its raw bytes.
			this.construtorWsClient.setKeyStore(new ByteArrayInputStream(this.configuracoesAplicativo
			        .getCertificadoDigital().getBytes()));
		}

		// Define o truststore
		try {
			// A configured cacerts path is read as a URL, and only its file part is opened.
			// Without one, the bundled jks/documentos-all.jks is used, converted by FileLocator to
			// a file URL so it can be opened as a file.
			if (this.configuracoesAplicativo.getPathCacerts() != null) {
				final URL url = new URL(this.configuracoesAplicativo.getPathCacerts());
				this.construtorWsClient.setTrustStore(new FileInputStream(url.getFile()));
			} else {
				final URL url = this.getClass().getClassLoader().getResource("jks/documentos-all.jks"); //$NON-NLS-1$
				this.construtorWsClient.setTrustStore(new FileInputStream(FileLocator.toFileURL(url).getFile()));
			}

		} catch (final IOException e) {
			this.log.debug(
			        "Não foi possível encontrar/manipular o arquivo 'jks/documentos-all.jks' com as configurações do certificado", //$NON-NLS-1$
			        e);
			// The IOException is thrown again with a fixed message that always names the bundled
			// jks, even when a configured cacerts path was the one that failed; the cause is only
			// in the debug log.
			throw new IOException(
			        "Não foi possível encontrar/manipular o arquivo 'jks/documentos-all.jks' com as configurações do certificado"); //$NON-NLS-1$
		}

		// Define a senha do keystore
		this.construtorWsClient.setKeyStorePassword(this.configuracoesAplicativo.getCertificadoDigital().getSenha());

		// Define a senha do truststore
		this.construtorWsClient.setTrustStorePassword("changeit"); //$NON-NLS-1$

		// Configura a utilização do certificado digital para TLS.
		CertificadoHelper.configurarCertificadoDigital(this.configuracoesAplicativo.getCertificadoDigital(),
		        this.configuracoesAplicativo.getPathCacerts());

		// The Builder passwords and CertificadoHelper.configurarCertificadoDigital are both set
		// from the same certificate and cacerts path, so the two must stay in step.
		this.log.debug("Informado os dados do Certificado Digital"); //$NON-NLS-1$
	}

	/**
	 * Invoca de forma síncrona um método do webservice.
	 * 
	 * @param soapEnvelopado
	 *            dados a serem enviados para o webservice.
	 */
	public String invoke(final SOAPMessage soapEnvelopado) throws InvokeWebserviceException {
		// A null message is rejected before logging, because convertSoapToXml would otherwise be
		// called on null.
		if (soapEnvelopado == null) {
			throw new IllegalArgumentException(
			        "Não é possível invocar um web service sem o XML. (Argument \"message\" cannot be null)."); //$NON-NLS-1$
		}

		try {
			this.log.info("Invoke Web Service [" + this.getClass().getSimpleName() + "] REQUEST: " + //$NON-NLS-1$ //$NON-NLS-2$
			        XMLHelper.convertSoapToXml(soapEnvelopado));

			// The response is also kept in responseContent, so getResponseContent returns the
			// latest response from either call. The field is shared, so concurrent calls on one
			// instance overwrite each other.
			this.responseContent = this.invocadorWsClient.invoke(soapEnvelopado);
			this.log.info("Invoke Web Service [" + this.getClass().getSimpleName() + "] RESPONSE: " + responseContent); //$NON-NLS-1$ //$NON-NLS-2$
			return this.responseContent;
		} catch (final UnknownHostException e) {
			this.log.debug("Erro ao conectar-se com o Web Service [" + this.getClass().getSimpleName() + "]", e); //$NON-NLS-1$ //$NON-NLS-2$
			throw new InvokeWebserviceException(
			        "Erro ao conectar-se com o servidor da SEFAZ. Verifique a conexão com a internet", e); //$NON-NLS-1$
		} catch (final Exception e) {
			this.log.debug("Ocorreu um erro no wsclient ao invocar o web service.", e); //$NON-NLS-1$
			// The exception message is checked for null before contains is called. "Connection
			// reset" and "403: Forbidden" map to access-denied messages, and any other error is
			// wrapped unchanged.
			if (e.getMessage() != null && e.getMessage().contains("Connection reset")) {//$NON-NLS-1$
				throw new InvokeWebserviceException(
				        "ACESSO NEGADO: Verifique se a empresa tem liberação, junto a Receita Estadual, para emissão de documentos fiscais!", //$NON-NLS-1$
				        e);
			} else if (e.getMessage() != null && e.getMessage().contains("403: Forbidden")) {//$NON-NLS-1$
				throw new InvokeWebserviceException(
				        "ACESSO NEGADO pela SEFAZ: Verifique se o certificado foi exportado com a chave privada!", e); //$NON-NLS-1$
			}
			throw new InvokeWebserviceException(e);
		}
	}

	/**
	 * Invoca os serviço Web de forma assíncrona.
	 * 
	 * @param xml
	 * @param responseHandler
	 */
	public void invokeAsync(final String xml, final AsyncResponseHandlerInterface responseHandler)
	        throws InvokeWebserviceException {
		// isEmpty rejects both null and "", even though the message only mentions null.
		if (StringUtils.isEmpty(xml)) {
			throw new IllegalArgumentException(
			        "Não é possível invocar um web service sem o XML. (Argument \"xml\" cannot be null)."); //$NON-NLS-1$
		}
		try {

			this.log.debug("Invoke Web Service [" + this.getClass().getSimpleName() + "] REQUEST: " + xml); //$NON-NLS-1$ //$NON-NLS-2$
			// The result is delivered through responseHandler, so responseContent is not updated
			// by this call.
			this.invocadorWsClient.invokeAsync(xml, responseHandler);
			return;
		} catch (final Exception e) {
			this.log.debug("Ocorreu um erro no wsclient ao invocar de forma assíncrona o Web Service [" //$NON-NLS-1$
			        + this.getClass().getSimpleName() + "]", e); //$NON-NLS-1$
			// Only "403: Forbidden" gets a specific message here; unlike invoke, "Connection
			// reset" is not mapped.
			if (e.getMessage() != null && e.getMessage().contains("403: Forbidden")) {//$NON-NLS-1$
				throw new InvokeWebserviceException(
				        "ACESSO NEGADO pela SEFAZ: Verifique se o certificado foi exportado com a chave privada!", e); //$NON-NLS-1$
			}
			throw new InvokeWebserviceException(e);
		}
	}

	/**
	 * Devolve o conteúdo da última resposta recebida do web service.
	 */
	public String getResponseContent() {
		return this.responseContent;
	}

	/**
	 * Prepara a mensagem SOAP do Web service que será invocado.
	 * 
	 * @param conteudo
	 *            dados a serem enviados para o Web service
	 * @return Mensagem SOAP.
	 */
	public abstract SOAPMessage enveloparXml(String conteudo) throws EnvelopXmlException;

	/**
	 * Remove as tags desnecessárias do XML.
	 * 
	 * @param xml
	 *            representa o conteúdo do xml.
	 * @return xml sem as tags desnecessárias.
	 */
	protected abstract String removeUnnecessaryTags(String xml) throws ParserConfigurationException, SAXException,
	        IOException, URLWebServiceException;

	/**
	 * Devolve o nome do Web Service do serviço em questão (Port Name).
	 * 
	 * @return nome do Port Name
	 */
	protected abstract String getPortName() throws URLWebServiceException;

	/**
	 * Devolve o nome do QName do web service a ser invocado.
	 */
	protected abstract QName getPortQualifiedName() throws URLWebServiceException;

	/**
	 * Obtém a URL do web service que será invocado.
	 * 
	 * @return Url do web service para invocação.
	 */
	protected abstract String getBindUrl() throws URLWebServiceException;

	/**
	 * URL com informações da Operação do web service.
	 * 
	 * @return URL da requisição de conexão do web service.
	 */
	protected abstract String getSOAPAction() throws URLWebServiceException;

	/**
	 * Namespace do Schema XML. O Namespace é um elemento utilizado para associar um conjunto de informações encapsuladas dentro de um Schema XML.
	 * 
	 * <h5>EXEMPLO:</h5>
	 * Namespace = <b>xmlns="http://www.portalfiscal.inf.br/nfe"</b>
	 * 
	 * @return Namespace do documento xml
	 */
	protected abstract String getNamespace() throws URLWebServiceException;
}
