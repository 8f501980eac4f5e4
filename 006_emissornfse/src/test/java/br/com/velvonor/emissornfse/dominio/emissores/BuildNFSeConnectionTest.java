/*
 * Builds and signs NFS-e requests for two provider configurations, one for the municipality IBATI
 * and one for JACAREI, through the builder that EquiplanoManager creates. Each test calls conexao,
 * which configures that builder and has build pick the construtor and the assinador for the
 * provider. The tests then parse the signed XML and verify its XMLDSig signature with the public
 * key of the certificate generated in gerarCertificado. Some tests also wrap the signed XML in the
 * SOAP envelope, or check the view and web service URLs and the case with no certificate. The
 * static certificadoA1 and certificado are set once before all tests, and every signing test
 * depends on them.
 */
package br.com.velvonor.emissornfse.dominio.emissores;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.infraestrutura.envelope.EquiplanoEnvelope;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.infraestrutura.envelope.IssNetEnvelope;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.infraestrutura.envelope.enums.EnvelopeEventoDefaultEnum;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.ICancelarNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarNfsePorRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarSituacaoLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.services.NormalUrlWebServices;
import br.com.velvonor.emissornfse.dominio.services.exceptions.NoCertificateException;
import br.com.velvonor.emissornfse.shared.ICertificadoDigital;
import br.com.velvonor.emissornfse.shared.IRps;
import br.com.velvonor.emissornfse.shared.buildFactory.EquiplanoManager;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.MunicipiosProvedoresNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.RegimeEmpresaEnum;
import br.com.velvonor.emissornfse.shared.model.CancelarNfseEnvioModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaLoteRpsModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseRpsEnvioModel;
import br.com.velvonor.emissornfse.shared.model.Lote;
import br.com.velvonor.emissornfse.shared.model.NotaFiscalServico;
import br.com.velvonor.emissornfse.tests.mocks.MocksProvedorPontaGrossa;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Monta e assina as requisições dos provedores SOAP como o serviço do plug-in as junta: o builder
 * criado pelo EquiplanoManager escolhe construtor e assinador em build. O certificado A1 de teste
 * é gerado pelo keytool num PKCS12 temporário.
 */
public class BuildNFSeConnectionTest {

	/**
	 * Used as both the keystore password and the key password, and returned by certificado() as
	 * the password for signing.
	 */
	static final String SENHA = "senha123";
	/**
	 * The raw PKCS12 bytes kept in memory after the file is deleted; tests pass them, or null, to
	 * certificado().
	 */
	static byte[] certificadoA1;
	/**
	 * The certificate under the alias empresa, read from the same store; its public key verifies
	 * every signature.
	 */
	private static X509Certificate certificado;

	@BeforeClass
	public static void gerarCertificado() throws Exception {
		// createTempFile only reserves a unique name; the empty file is deleted so that keytool
		// creates a new store at that path rather than opening an existing empty file.
		File p12 = File.createTempFile("nfse-teste", ".p12");
		p12.delete();
		// Runs the keytool of the JVM running the tests: a 2048-bit RSA key under alias empresa,
		// valid for two days, with the CNPJ in the CN; inheritIO shows its output in the test log.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "empresa",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=EMPRESA TESTE:11222333000181", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", SENHA, "-keypass", SENHA).inheritIO().start();
		// Any exit code other than 0 fails the whole class here, before any test runs.
		Assert.assertEquals(0, keytool.waitFor());
		certificadoA1 = Files.readAllBytes(p12.toPath());
		p12.delete();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// The bytes are loaded back with the same password to take the certificate from the same
		// key pair that will sign.
		ks.load(new ByteArrayInputStream(certificadoA1), SENHA.toCharArray());
		certificado = (X509Certificate) ks.getCertificate("empresa");
	}

	/**
	 * Returns the bytes given, with no check, so null reaches the signer unchanged in
	 * testLoteSemCertificado.
	 */
	static ICertificadoDigital certificado(final byte[] bytes) {
		return new ICertificadoDigital() {
			public byte[] getBytes() { return bytes; }
			public String getSenha() { return SENHA; }
			public boolean isCertificadoCartao() { return false; }
			public String getNomeArquivo() { return "empresa.p12"; }
			public String getAlias() { return "empresa"; }
		};
	}

	/**
	 * createBuilder is cast to BuildNFSeConnection because the tests read its assinador and
	 * construtor fields directly.
	 */
	static BuildNFSeConnection conexao(ProvedorNFSeEnum provedor, MunicipiosProvedoresNFSeEnum municipio, byte[] certificadoBytes) throws Exception {
		BuildNFSeConnection conexao = (BuildNFSeConnection) new EquiplanoManager().createBuilder();
		conexao.setConfiguracoes(AmbienteNFSeEnum.HOMOLOGACAO, certificado(certificadoBytes), municipio, RegimeEmpresaEnum.ME_EPP,
				true, "4520001", "7691", null);
		// build chooses the constructor and signer for the provider, and the returned connection
		// is the object the tests use.
		return conexao.build(provedor);
	}

	private static Document ler(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/** Valida a assinatura XMLDSig do documento com a chave pública do certificado de teste. */
	private static Document assinaturaValida(String xml) throws Exception {
		Document doc = ler(xml);
		NodeList assinaturas = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		Assert.assertEquals(xml, 1, assinaturas.getLength());
		// The key selector always returns the generated certificate's key, whatever KeyInfo the
		// document carries, so only signatures made with that key pass.
		DOMValidateContext contexto = new DOMValidateContext(KeySelector.singletonKeySelector(certificado.getPublicKey()), assinaturas.item(0));
		// os provedores pedem RSA-SHA1, que a validação segura do JDK recusa
		contexto.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
		// validate checks both the signature over SignedInfo and the digest of each reference, so
		// a change to the signed content after signing also fails.
		Assert.assertTrue(XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(contexto).validate(contexto));
		return doc;
	}

	private static String texto(Document doc, String tag) {
		// Takes the first element with that local name in any namespace; when there is none,
		// item(0) is null and the test fails with a NullPointerException.
		return doc.getElementsByTagNameNS("*", tag).item(0).getTextContent();
	}

	@Test
	public void testLoteRpsEquiplanoAssinado() throws Exception {
		BuildNFSeConnection conexao = conexao(ProvedorNFSeEnum.EQUIPLANO, MunicipiosProvedoresNFSeEnum.IBATI, certificadoA1);
		Lote lote = MocksProvedorPontaGrossa.getLoteEnvio();

		// The request built from the sample lot is signed with the same certificate and password,
		// and getConteudoXml gives the signed XML as a string.
		String xml = conexao.assinador.assinarEnviNFSe(conexao.construtor.getRecepcionarLoteRpsEnvio(lote), certificado(certificadoA1), SENHA).getConteudoXml();

		Element raiz = assinaturaValida(xml).getDocumentElement();
		Assert.assertEquals("es:enviarLoteRpsEnvio", raiz.getTagName());
		Assert.assertEquals("http://www.equiplano.com.br/esnfs", raiz.getNamespaceURI());
		// como no exemplo do manual Equiplano, a raiz leva xmlns:xsi e o xsi:schemaLocation
		Assert.assertEquals("http://www.equiplano.com.br/enfs esRecepcionarLoteRpsEnvio_v01.xsd",
				raiz.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation"));
		// The owner document is the parsed, signed XML, so the values below are read from what was
		// signed.
		Document doc = raiz.getOwnerDocument();
		// idEntidade é o código do município no Equiplano, não o IBGE
		Assert.assertEquals("3", texto(doc, "idEntidade"));
		Assert.assertEquals("11222333000181", texto(doc, "nrCnpj"));
		Assert.assertEquals("2", texto(doc, "tpDocumento"));
		Assert.assertEquals("LIMPEZA DO RADIADOR", texto(doc, "dsDiscriminacaoServico"));

		// o lote assinado segue como texto no envelope SOAP da operação
		Document envelope = ler(new EquiplanoEnvelope(xml, EnvelopeEventoDefaultEnum.getRecepcionarLoteRps(ProvedorNFSeEnum.EQUIPLANO)).createSoapMessageEnveloped());
		// Parses the SOAP envelope that carries the signed lot and checks the fields of the
		// operation.
		Assert.assertEquals("1", texto(envelope, "nrVersaoXml"));
		// The signed lot travels as text inside the xml element, so its text content contains the
		// literal root tag.
		Assert.assertTrue(texto(envelope, "xml").contains("<es:enviarLoteRpsEnvio"));
	}

	/** An RPS of 100.00 with 2.00 of ISS retained, so its net value is 98.00, signed as the lot is sent. */
	private Document loteComIssRetido(BuildNFSeConnection conexao) throws Exception {
		// Takes the sample lot and changes only its first RPS: with 2.00 retained on 100.00, the
		// net is 100.00 − 2.00 = 98.00.
		Lote lote = MocksProvedorPontaGrossa.getLoteEnvio();
		NotaFiscalServico rps = lote.getNotaFiscalServico().get(0);
		rps.setIssRetido(true);
		rps.setValorIssRetido(new BigDecimal("2.00"));
		rps.setValorTotalRps(new BigDecimal("100.00"));
		rps.setValorLiquidoRps(new BigDecimal("98.00"));

		Document doc = assinaturaValida(conexao.assinador.assinarEnviNFSe(conexao.construtor.getRecepcionarLoteRpsEnvio(lote), certificado(certificadoA1), SENHA).getConteudoXml());
		return doc;
	}

	@Test
	public void testLoteRpsEquiplanoComIssRetidoLevaOTotal() throws Exception {
		BuildNFSeConnection conexao = conexao(ProvedorNFSeEnum.EQUIPLANO, MunicipiosProvedoresNFSeEnum.IBATI, certificadoA1);
		Document doc = loteComIssRetido(conexao);

		// The total keeps the gross 100.00 and the net keeps 98.00, so retaining ISS lowers only
		// the net value.
		Assert.assertEquals("100.00", texto(doc, "vlTotalRps"));
		Assert.assertEquals("98.00", texto(doc, "vlLiquidoRps"));
	}

	@Test
	public void testLoteRpsIssNetAssinado() throws Exception {
		BuildNFSeConnection conexao = conexao(ProvedorNFSeEnum.ISS_NET, MunicipiosProvedoresNFSeEnum.JACAREI, certificadoA1);

		String xml = conexao.assinador.assinarEnviNFSe(conexao.construtor.getRecepcionarLoteRpsEnvio(MocksProvedorPontaGrossa.getLoteEnvio()),
				certificado(certificadoA1), SENHA).getConteudoXml();

		Document doc = assinaturaValida(xml);
		// For this provider the root lives in the schema namespace of the lot request, and the RPS
		// elements use the tc prefix.
		Assert.assertEquals("http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_enviar_lote_rps_envio.xsd", doc.getDocumentElement().getNamespaceURI());
		Assert.assertEquals("tc:InfRps", doc.getElementsByTagNameNS("*", "InfRps").item(0).getNodeName());
		Assert.assertEquals("1401", texto(doc, "ItemListaServico"));
		// em homologação o município da prestação é sempre 999
		Assert.assertEquals("999", texto(doc, "MunicipioPrestacaoServico"));

		Document envelope = ler(new IssNetEnvelope(xml, EnvelopeEventoDefaultEnum.getRecepcionarLoteRps(ProvedorNFSeEnum.ISS_NET)).createSoapMessageEnveloped());
		// The xml element in the operation's namespace must sit directly inside the
		// RecepcionarLoteRps element.
		Assert.assertEquals("RecepcionarLoteRps", envelope.getElementsByTagNameNS("http://www.issnetonline.com.br/webservice/nfd", "xml").item(0).getParentNode().getLocalName());
		Assert.assertTrue(texto(envelope, "xml").contains("<EnviarLoteRpsEnvio"));
	}

	@Test
	public void testLoteRpsIssNetComIssRetidoLevaOTotal() throws Exception {
		BuildNFSeConnection conexao = conexao(ProvedorNFSeEnum.ISS_NET, MunicipiosProvedoresNFSeEnum.JACAREI, certificadoA1);
		Document doc = loteComIssRetido(conexao);

		// Both the service value and the calculation base keep the gross 100.00; only
		// ValorLiquidoNfse drops to 98.00.
		Assert.assertEquals("100.00", texto(doc, "ValorServicos"));
		Assert.assertEquals("100.00", texto(doc, "BaseCalculo"));
		Assert.assertEquals("98.00", texto(doc, "ValorLiquidoNfse"));
	}

	@Test
	public void testConsultasECancelamentoAssinados() throws Exception {
		// Both providers run through the same requests, each with its own municipality.
		for (ProvedorNFSeEnum provedor : new ProvedorNFSeEnum[] { ProvedorNFSeEnum.EQUIPLANO, ProvedorNFSeEnum.ISS_NET }) {
			BuildNFSeConnection conexao = conexao(provedor, provedor == ProvedorNFSeEnum.EQUIPLANO ? MunicipiosProvedoresNFSeEnum.IBATI
					: MunicipiosProvedoresNFSeEnum.JACAREI, certificadoA1);
			ICertificadoDigital cert = certificado(certificadoA1);
			Lote lote = MocksProvedorPontaGrossa.getLoteEnvio();
			IRps rps = lote.getNotaFiscalServico().get(0);

			// All four models take the prestador from the sample lot; the NFS-e query spans from
			// the epoch to now.
			ConsultaLoteRpsModel consultaLote = new ConsultaLoteRpsModel();
			consultaLote.setNumeroLote("1");
			consultaLote.setNumeroProtocolo("123");
			consultaLote.setPrestador(lote.getPrestador());
			ConsultaNfseRpsEnvioModel consultaRps = new ConsultaNfseRpsEnvioModel();
			consultaRps.setRps(rps);
			consultaRps.setPrestador(lote.getPrestador());
			ConsultaNfseModel consultaNfse = new ConsultaNfseModel();
			consultaNfse.setDataInicial(new Date(0));
			consultaNfse.setDataFinal(new Date());
			consultaNfse.setPrestador(lote.getPrestador());
			CancelarNfseEnvioModel cancelamento = new CancelarNfseEnvioModel();
			cancelamento.setNumeroNfse(15L);
			cancelamento.setMotivoCancelamento("Erro na emissão");
			cancelamento.setPrestador(lote.getPrestador());

			// Each request is built by the provider's construtor and then passed to the matching
			// assinador method.
			IConsultarSituacaoLoteRpsEnvio situacao = conexao.assinador.assinarConsultaSituacaoLoteRps(conexao.construtor.getConsultarSituacaoLoteRpsEnvio(consultaLote), cert, SENHA);
			IConsultarLoteRpsEnvio consultaLoteEnvio = conexao.assinador.assinarConsultaLoteRps(conexao.construtor.getConsultarLoteRpsEnvio(consultaLote), cert, SENHA);
			IConsultarNfsePorRpsEnvio porRps = conexao.assinador.assinarConsultaNfseRps(conexao.construtor.getConsultarNfsePorRpsEnvio(consultaRps), cert, SENHA);
			IConsultarNfseEnvio nfse = conexao.assinador.assinarConsultaNfse(conexao.construtor.getConsultarNfse(consultaNfse), cert, SENHA);
			ICancelarNfseEnvio cancelar = conexao.assinador.assinarCancelamentoNfse(conexao.construtor.getCancelarNfseEanvio(cancelamento), cert, SENHA);

			// The four query requests: only the lot-status, lot, by-RPS and NFS-e queries are
			// checked in this loop.
			for (String xml : new String[] { situacao.getConteudoXml(), consultaLoteEnvio.getConteudoXml(), porRps.getConteudoXml(), nfse.getConteudoXml() }) {
				// o ISS Net assina só o cancelamento; o Equiplano assina todas as requisições
				Document doc = provedor == ProvedorNFSeEnum.EQUIPLANO ? assinaturaValida(xml) : ler(xml);
				// The CNPJ element is lowercase cnpj in the IBATI configuration and Cnpj in the
				// JACAREI one.
				Assert.assertEquals(xml, "11222333000181", texto(doc, provedor == ProvedorNFSeEnum.EQUIPLANO ? "cnpj" : "Cnpj"));
			}
			// The cancellation must carry a valid signature for both providers, with the NFS-e
			// number 15 set above.
			Document doc = assinaturaValida(cancelar.getConteudoXml());
			Assert.assertEquals("15", texto(doc, provedor == ProvedorNFSeEnum.EQUIPLANO ? "nrNfse" : "Numero"));
		}
	}

	@Test
	public void testUrlVisualizacaoEquiplano() throws Exception {
		NotaFiscalServico rps = new NotaFiscalServico();
		// Only the authentication code is set; the view URL is built from it alone, as the aut
		// parameter.
		rps.setCodigoAutenticacao("AB12CD");

		String url = conexao(ProvedorNFSeEnum.EQUIPLANO, MunicipiosProvedoresNFSeEnum.IBATI, certificadoA1).getConsultarUrlVisualizacaoNfse(rps);

		Assert.assertEquals("https://www.esnfs.com.br:9443/esenfs.view.logic?aut=AB12CD", url);
	}

	@Test
	public void testUrlWebServicesEquiplanoComPorta() throws Throwable {
		// Production and homologation use different ports and paths on the same host, and the port
		// appears explicitly in the URL.
		Assert.assertEquals("https://www.esnfs.com.br:8444/enfsws/services/Enfs", new NormalUrlWebServices(AmbienteNFSeEnum.PRODUCAO).getRecepcionarLoteRps());
		Assert.assertEquals("https://www.esnfs.com.br:9444/homologacaows/services/Enfs", new NormalUrlWebServices(AmbienteNFSeEnum.HOMOLOGACAO).getCancelarNFSe());
	}

	/**
	 * The test passes if NoCertificateException is thrown anywhere in the method, whether by
	 * conexao with null bytes or by the signing call.
	 */
	@Test(expected = NoCertificateException.class)
	public void testLoteSemCertificado() throws Exception {
		BuildNFSeConnection conexao = conexao(ProvedorNFSeEnum.EQUIPLANO, MunicipiosProvedoresNFSeEnum.IBATI, null);

		conexao.assinador.assinarEnviNFSe(conexao.construtor.getRecepcionarLoteRpsEnvio(MocksProvedorPontaGrossa.getLoteEnvio()), certificado(null), SENHA);
	}
}
