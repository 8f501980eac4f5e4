/*
 * Downloads an NF-e XML from the national SOAP 1.2 web service for a given access key, on behalf
 * of the logged-in company. chamarServico configures a client builder with the endpoint, port, the
 * company's certificate as key store and a bundled JKS trust store. It then builds the request
 * body with gerarXml, wraps it in a SOAP envelope with construirSoapMessage, and returns the
 * service's raw reply. The logged-in company from EmpresaHelper supplies both the CNPJ in the body
 * and the cUF in the header.
 */
package br.com.velvonor.ecf.infraestrutura.importacao.web;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;
import br.com.velvonor.wsclient.shared.BuilderInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.eclipse.core.runtime.FileLocator;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

@SuppressWarnings("restriction")
public class DownloadXmlNFe {


    /**
     * Returns the response exactly as the client's invoke gives it.
     */
    public String chamarServico(final String chNFe) throws Exception {

	BuilderInterface builder = Bootstrap.getBuilderFactoryInterface().createBuilder();

	// PRODUCAO: https://www.nfe.fazenda.gov.br/NfeDownloadNF/NfeDownloadNF.asmx
	builder.setLocation("https://www.nfe.fazenda.gov.br/NfeDownloadNF/NfeDownloadNF.asmx");

	// PRODUCAO: NfeDownloadNFSoap12
	builder.setPortName(new QName("NfeDownloadNFSoap12"));

	// Install the key store
	CertificadoDigital certificado = EmpresaHelper.getCertificadoEmpresaLogada();
	// Without a certificate the call fails here, before any trust store is opened or any request
	// is sent.
	if (certificado == null) {
	    throw new Exception("Certificado digital não encontrado para esta empresa.");
	}
	builder.setKeyStore(new ByteArrayInputStream(certificado.getBytes()));
	builder.setKeyStorePassword(certificado.getSenha());

	// Install the trust store
	FileInputStream fis = null;
	// FileLocator.toFileURL resolves the bundle entry to a local file so it can be opened as a
	// FileInputStream.
	fis = new FileInputStream(FileLocator.toFileURL(Bootstrap.getDefault().getBundle()
		.getEntry("jks/documentos-all.jks")).getFile());

	builder.setTrustStore(fis);
	builder.setTrustStorePassword("changeit");

	// Gera o XML
	String xml = gerarXml(chNFe);

	// Construir a mensagem SOAP
	String soapMsg = construirSoapMessage(xml);

	// Invocar o servico
	return builder.build().invoke(soapMsg);
    }

    /**
     * Parses the body XML into a DOM, places it in a SOAP 1.2 body and adds an nfeCabecMsg header
     * with cUF and versaoDados, then serializes the whole message to a string.
     */
    private String construirSoapMessage(final String xml) throws SOAPException, IOException, SAXException, ParserConfigurationException {

	SOAPMessage message = null;
	String soapMsg = "";

	// Cria o envelope SOAP na versao 1.2
	message = MessageFactory.newInstance("SOAP 1.2 Protocol").createMessage();

	// Create a document builder factory
	DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
	// Turns on the JAXP secure-processing limits for parsing the body XML.
	builderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
	// Turn on namespace awareness
	builderFactory.setNamespaceAware(true);

	InputStream stream = new ByteArrayInputStream(xml.getBytes());

	Document doc = builderFactory.newDocumentBuilder().parse(stream);

	SOAPPart soapPart = message.getSOAPPart();
	SOAPEnvelope envelope = soapPart.getEnvelope();

	// Envelope, header and body all use the soap12 prefix, and the default env namespace
	// declaration is removed from the envelope.
	envelope.setPrefix("soap12");
	envelope.removeNamespaceDeclaration("env");

	SOAPHeader header = envelope.getHeader();
	header.setPrefix("soap12");

	header = message.getSOAPHeader();
	SOAPHeaderElement headerElement = header.addHeaderElement(new QName(
		"http://www.portalfiscal.inf.br/nfe/wsdl/NfeDownloadNF", "nfeCabecMsg"));
	// cUF is the id of the state of the logged-in company's municipality.
	headerElement.addChildElement("cUF").setValue(EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado().getId().toString());
	headerElement.addChildElement("versaoDados").setValue("1.00");

	SOAPBody body = envelope.getBody();

	body.addDocument(doc);
	body.setPrefix("soap12");

	// saveChanges applies pending changes to the message before writeTo serializes it.
	if (message.saveRequired()) {
	    message.saveChanges();
	}

	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	message.writeTo(baos);
	soapMsg = new String(baos.toByteArray());

	return soapMsg;
    }

    /**
     *
     * Gera o XML do corpo
     */
    private String gerarXml(final String chNFe) {

	// tpAmb is fixed to "1" and xServ to "DOWNLOAD NFE"; only the CNPJ and the access key vary.
	StringBuilder xml = new StringBuilder();
	xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	xml.append("<nfeDadosMsg xmlns=\"http://www.portalfiscal.inf.br/nfe/wsdl/NfeDownloadNF\">");
	xml.append("<downloadNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"1.00\">");
	xml.append("<tpAmb>").append("1").append("</tpAmb>");
	xml.append("<xServ>").append("DOWNLOAD NFE").append("</xServ>");
	xml.append("<CNPJ>").append(EmpresaHelper.getEmpresaLogada().getCnpj()).append("</CNPJ>");
	xml.append("<chNFe>").append(chNFe).append("</chNFe>");
	xml.append("</downloadNFe>");
	xml.append("</nfeDadosMsg>");

	return xml.toString();
    }

}
