/*
 * Sends a signed NFS-e XML to a provider's SOAP web service and returns the raw response text.
 * create looks up a BuilderFactoryInterface service through the OSGi bundle context and gets a
 * fresh builder. It sets the endpoint address, port and SOAP action, then calls
 * setCertificadoDigital to load the key store and trust store. Only then does it build the
 * invoker, wrap the XML in the provider's envelope and invoke. The builder field is shared between
 * the two methods, so setCertificadoDigital works only after create has assigned it.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.main;

import br.com.velvonor.emissornfse.Activator;
import br.com.velvonor.emissornfse.dominio.emissores.WebServiceManager;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.infraestrutura.envelope.EquiplanoEnvelope;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.infraestrutura.envelope.IssNetEnvelope;
import br.com.velvonor.emissornfse.dominio.services.exceptions.EmissorNfseException;
import br.com.velvonor.emissornfse.dominio.services.exceptions.NoCertificateException;
import br.com.velvonor.emissornfse.interfacesService.IEnvelopeEvento;
import br.com.velvonor.emissornfse.interfacesService.IProvedoresConfiguration;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;
import br.com.velvonor.wsclient.shared.BuilderFactoryInterface;
import br.com.velvonor.wsclient.shared.BuilderInterface;
import br.com.velvonor.wsclient.shared.InvokerInterface;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.xml.soap.SOAPException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.ServiceReference;

public class WSClienteConnection {
	private static Logger logger = Logger.getLogger(WSClienteConnection.class);
	/**
	 * Replaced on every create call; setCertificadoDigital configures whichever builder was
	 * assigned last.
	 */
	protected BuilderInterface builder;
	private IProvedoresConfiguration configWebService;
	private ProvedorNFSeEnum provedorEmissor;
	private WebServiceManager.NFSeConfig config;

	/**
	 * Provider, config and web-service settings are all read by create; the no-argument
	 * constructor leaves them null.
	 */
	public WSClienteConnection(ProvedorNFSeEnum provedorEmissor, WebServiceManager.NFSeConfig config,
			IProvedoresConfiguration configWebService) {
		this.configWebService = configWebService;
		this.provedorEmissor = provedorEmissor;
		this.config = config;
	}

	public WSClienteConnection() {
		super();
	}

	/**
	 * Envia o XML assinado, envelopado conforme o provedor, ao web service e
	 * retorna a resposta recebida.
	 * 
	 * @param xmlAssinado
	 * @param tipoEventoEnvelope
	 * @return resposta do web service
	 * @throws IOException
	 * @throws EmissorNfseException
	 */
	public String create(String xmlAssinado, IEnvelopeEvento tipoEventoEnvelope) throws IOException, EmissorNfseException {
		try {
			ServiceReference<BuilderFactoryInterface> serviceReference = Activator.getContext().getBundle().getBundleContext()
					.getServiceReference(BuilderFactoryInterface.class);
			BuilderFactoryInterface builderFactoryInterface = Activator.getContext()
					.getBundle().getBundleContext().getService(serviceReference);

			builder = builderFactoryInterface.createBuilder();
			// -Dfiscal.ws.url (such as https://localhost:8443) takes the place of the address's scheme, host and port
			builder.setLocation(configWebService.getUrlBindQualifieldName(config.getAmbiente(), config.getMunicipio())
					.replaceFirst("^\\w+://[^/]+", System.getProperty("fiscal.ws.url", "$0")));

			builder.setPortName(configWebService.getPortQualifieldName());
			builder.setSoapAction(configWebService.getSoapAction());

			// Must run after the location is set and before build(), so the invoker is created
			// with the key and trust stores already in place.
			setCertificadoDigital(); // Carregando as configurações do certificados digitais.

			InvokerInterface invoker = builder.build();
			// Montando o envelope SOAP de acordo com o provedor
			String soapMessageEnvelop = null;
			// Only EQUIPLANO and ISS_NET produce an envelope; for any other provider
			// soapMessageEnvelop stays null and null is logged and passed to invoke.
			if (provedorEmissor.equals(ProvedorNFSeEnum.EQUIPLANO)) {
				soapMessageEnvelop = new EquiplanoEnvelope(xmlAssinado, tipoEventoEnvelope).createSoapMessageEnveloped();
			} else if (provedorEmissor.equals(ProvedorNFSeEnum.ISS_NET)) {
				soapMessageEnvelop = new IssNetEnvelope(xmlAssinado, tipoEventoEnvelope).createSoapMessageEnveloped();
			}

			logger.info("\n\nENVIO XML [" + soapMessageEnvelop + "]\n\n");

			return invoker.invoke(soapMessageEnvelop);
		} catch (GeneralSecurityException | TransformerException | SOAPException e) {
			logger.error(e.getMessage(), e);
			throw new EmissorNfseException(e.getCause());
		} catch (Exception e) {
			logger.error("Ocorreu um erro insperado ao criar o construtor", e);
			throw new EmissorNfseException("Ocorreu um erro inesperado ao criar o construtor do XML", e.getCause());
		}

	}

	/**
	 * Método responsavel por setar o certificado digital
	 * 
	 * @throws IOException
	 * @throws NoCertificateException
	 */
	@SuppressWarnings("deprecation")
	private void setCertificadoDigital() throws IOException, NoCertificateException {
		// For a card (A3) certificate, the key store type comes from CertificadoHelper, the key
		// store stream holds only the bytes of the text "NONE", and the alias selects the key to
		// use.
		if (config.getCertificadoDigital().isCertificadoCartao()) {
			logger.info("Inserindo dados do certificado A3 (...)");
			// Leitura do certificado A3 adicionado por aquivo de configurações
			builder.setKeyStoreType(CertificadoHelper.loadKeyStoreA3(config.getCertificadoDigital()));
			builder.setKeyStore(new ByteArrayInputStream("NONE".getBytes()));
			builder.setAlias(config.getCertificadoDigital().getAlias());
		} else {
			logger.info("Inserindo dados do certificado A1 (...)");
			// For an A1 certificate, the key store is read from the certificate's own bytes, and
			// no alias is set.
			builder.setKeyStore(new ByteArrayInputStream(config.getCertificadoDigital().getBytes()));
		}

		try {
			// The trust store is a JKS file packed in the bundle; FileLocator.toFileURL turns the
			// bundle entry into a local file path that FileInputStream can open.
			builder.setTrustStore(new FileInputStream(FileLocator
					.toFileURL(Activator.getContext().getBundle().getEntry("jks/nfe-jks/nfe-all-new.jks")).getFile()));
		} catch (IOException e) {
			logger.error(
					"Não foi possível encontrar/manipular o arquivo 'jks/nfe-jks/nfe-all-new.jks' com as configurações do certificado",
					e);
			// Rethrown without the original exception as its cause; that exception is only in the
			// log entry above.
			throw new IOException(
					"Não foi possível encontrar/manipular o arquivo 'jks/nfe-jks/nfe-all-new.jks' com as configurações do certificado");
		}

		builder.setKeyStorePassword(config.getCertificadoDigital().getSenha());
		builder.setTrustStorePassword("changeit");
		CertificadoHelper.configurarCertificadoDigital(config.getCertificadoDigital());
		logger.info("Informado os dados do Certificado Digital");
	}

}
