/*
 * Queries the national NFeDistribuicaoDFe service for an interested party's documents.
 * chamarServico checks the certificate, then configures a builder with the production address, the
 * SOAP 1.2 port and action, the certificate as key store and a bundled trust store. It sends the
 * envelope from montarMensagemSoap and returns the raw response text. montarDistDFeInt queries by
 * access key when one is set and by last NSU otherwise.
 */
package br.com.velvonor.importacao.application;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.importacao.web.shared.ConsultaDFeInteresseConfig;
import br.com.velvonor.wsclient.shared.BuilderInterface;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;

/**
 * Consulta ao serviço NFeDistribuicaoDFe do Ambiente Nacional (SOAP 1.2, certificado do
 * interessado): por chave de acesso (consChNFe) ou pelos documentos depois do último NSU recebido
 * (distNSU). Devolve a resposta retDistDFeInt como veio, com os documentos em docZip (GZip em
 * Base64).
 */
public class ConsultaDFeInteresse {

	private static Logger log = Logger.getLogger(ConsultaDFeInteresse.class);

	public static final String URL_PRODUCAO = "https://www1.nfe.fazenda.gov.br/NFeDistribuicaoDFe/NFeDistribuicaoDFe.asmx";

	private static final String NAMESPACE_WSDL = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeDistribuicaoDFe";

	private final ConsultaDFeInteresseConfig config;

	public ConsultaDFeInteresse(ConsultaDFeInteresseConfig config) {
		this.config = config;
	}

	public String chamarServico() throws Exception {
		// Fails first, before any builder or trust store is set up.
		if (config.getCertificadoDigital() == null) {
			throw new Exception("Certificado digital não encontrado para esta empresa.");
		}
		BuilderInterface builder = Bootstrap.getBuilderFactoryInterface().createBuilder();
		// -Dfiscal.ws.url (such as https://localhost:8443) takes the place of the address's scheme, host and port
		builder.setLocation(URL_PRODUCAO.replaceFirst("^\\w+://[^/]+", System.getProperty("fiscal.ws.url", "$0")));
		builder.setPortName(new QName(NAMESPACE_WSDL, "NFeDistribuicaoDFeSoap12"));
		builder.setSoapAction(NAMESPACE_WSDL + "/nfeDistDFeInteresse");
		builder.setKeyStore(new ByteArrayInputStream(config.getCertificadoDigital().getBytes()));
		builder.setKeyStorePassword(config.getCertificadoDigital().getSenha());
		// try-with-resources closes the trust-store stream after invoke returns or throws;
		// FileLocator.toFileURL gives a file URL for the bundle entry so it can be opened as a
		// file.
		try (FileInputStream trustStore = new FileInputStream(
				FileLocator.toFileURL(Bootstrap.getDefault().getBundle().getEntry("jks/documentos-all.jks")).getFile())) {
			builder.setTrustStore(trustStore);
			builder.setTrustStorePassword("changeit");
			String mensagem = montarMensagemSoap();
			// Logs the inner request, built a second time, not the envelope; it includes the
			// CNPJ/CPF and the key or NSU.
			log.info("Consultando a distribuição de DF-e: " + montarDistDFeInt());
			return builder.buildImportacao().invoke(mensagem);
		}
	}

	/** O envelope SOAP 1.2 com o pedido distDFeInt. */
	String montarMensagemSoap() {
		return new StringBuilder()
				.append("<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">")
				.append("<soap12:Body>")
				.append("<nfeDistDFeInteresse xmlns=\"").append(NAMESPACE_WSDL).append("\">")
				.append("<nfeDadosMsg>").append(montarDistDFeInt()).append("</nfeDadosMsg>")
				.append("</nfeDistDFeInteresse>")
				.append("</soap12:Body>")
				.append("</soap12:Envelope>").toString();
	}

	/** O pedido distDFeInt (versão 1.01, produção). */
	String montarDistDFeInt() {
		StringBuilder xml = new StringBuilder("<distDFeInt xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"1.01\">");
		xml.append("<tpAmb>1</tpAmb>");
		xml.append("<cUFAutor>").append(config.getUf()).append("</cUFAutor>");
		// Non-digits are stripped and the length picks the tag: "123.456.789-09" gives 11 digits
		// and <CPF>, while "12.345.678/0001-90" gives 14 and <CNPJ>; a null value yields an empty
		// <CNPJ>.
		String documento = config.getCnpj() == null ? "" : config.getCnpj().replaceAll("\\D", "");
		xml.append(documento.length() == 11 ? "<CPF>" : "<CNPJ>").append(documento).append(documento.length() == 11 ? "</CPF>" : "</CNPJ>");
		// A non-blank access key wins, and ultNSU is then not sent.
		if (StringUtils.isNotBlank(config.getChNFe())) {
			xml.append("<consChNFe><chNFe>").append(config.getChNFe().replaceAll("\\D", "")).append("</chNFe></consChNFe>");
		} else {
			// Blank gives "0", padded to 15 digits as 000000000000000, and "1234" becomes
			// 000000000001234; a value longer than 15 digits is left as is.
			String ultNSU = StringUtils.leftPad(StringUtils.defaultIfBlank(config.getUltNSU(), "0").replaceAll("\\D", ""), 15, '0');
			xml.append("<distNSU><ultNSU>").append(ultNSU).append("</ultNSU></distNSU>");
		}
		return xml.append("</distDFeInt>").toString();
	}
}
