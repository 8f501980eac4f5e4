/*
 * Builds NF-e and NFC-e notes from map-backed interface proxies and checks the signed XML that the
 * emitter's application objects return, with no server started in this class. The JDK keytool
 * generates a PKCS12 key pair once into the static certificado bytes. Each certificate proxy hands
 * those bytes and SENHA to the builders, and validarAssinatura reloads the same bytes to verify
 * the signature with that key's public key. The valores and fake helpers turn name/value pairs
 * into proxies, and notaFiscal and notaFiscalConsumidor put them together into whole notes. The
 * maps behind a note are read on every call, so a caller in this package can add answers after the
 * note is built.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.FormaPagamentoDocumentoFiscalEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.IdentificacaoContribuicaoICMSEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.RegimeTributarioEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoEmissaoEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoPessoaDocumentoFiscalEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstIcmsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstPisCofinsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.FinalidadeNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.FormatoDanfeEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.IndicadorIntermediadorNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.IndicadorPresencaNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.OrigemMercadoriaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.TipoFreteNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstIpiEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.MotivoDesoneracaoIcmsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoEmissaoNfeEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoFaturamentoNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEmissaoNfceEnum;
import br.com.velvonor.emissordoc.aplicacao.helpers.ConstrutorJaxbHelper;
import br.com.velvonor.emissordoc.aplicacao.interfaces.ICertificadoDigitalDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IEstadoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IMunicipioDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IPaisPessoaDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IPessoaDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFCe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.ConstrutorAplicativoNFCe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.ConstrutorAplicativoNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.ICfop;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IFormaPagamentoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IProdutoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IItemNotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.ILoteNfe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.INotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.IItemNotaFiscalConsumidor;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.ILoteNfce;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.INotaFiscalConsumidor;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoLoteNFC;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The offline jobs of the emitter as 003 runs them through the service's builders: the signed NF-e
 * (gerarXml, nfeProc) and the NFC-e with its QR code (offline contingency), signed with a
 * certificate made by keytool for the test.
 */
public class EmissaoOfflineTest {

	/**
	 * Password for both the generated keystore and its key entry, since keytool gets it as
	 * -storepass and -keypass. certificadoDigital returns it from getSenha, and validarAssinatura
	 * uses it to open the keystore.
	 */
	static final String SENHA = "senha-teste";
	static final String CNPJ = "12345678000195";
	/**
	 * Returned by the certificate proxy's getCsc. The QR code test appends it to the parameter
	 * string before taking the SHA-1 hash.
	 */
	static final String CSC = "G8063VRTNDMO886SFNK5LDUDEI24XJ22YIPO";
	/**
	 * PKCS12 keystore bytes, set once by criarCertificado. EmissaoSefazTest reads this field and
	 * creates the keystore only if it is still null.
	 */
	static byte[] certificado;

	/**
	 * Runs once before any test in the class, so every test signs with the same key pair.
	 */
	@BeforeClass
	public static void criarCertificado() throws Exception {
		// The temporary file is deleted at once so that only its unique path is kept. keytool then
		// writes the keystore at that path itself.
		File arquivo = File.createTempFile("certificado", ".p12");
		arquivo.delete();
		// Uses the keytool found under java.home, so it matches the running JDK. stderr is merged
		// into stdout so that any failure text reaches the assertion message.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
				"-genkeypair", "-alias", "empresa", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-storetype", "PKCS12",
				"-keystore", arquivo.getPath(), "-storepass", SENHA, "-keypass", SENHA, "-dname", "CN=EMPRESA TESTE:" + CNPJ)
				.redirectErrorStream(true).start();
		// Reads all of the output before waitFor, so that keytool cannot block on a full pipe. If
		// the exit code is not 0, the assertion fails with keytool's output as its message.
		assertEquals(new String(keytool.getInputStream().readAllBytes()), 0, keytool.waitFor());
		// Only the bytes are kept, and the file is removed right after. Anything that needs a path
		// must write these bytes to a file again.
		certificado = Files.readAllBytes(arquivo.toPath());
		arquivo.delete();
	}

	/**
	 * gerarXml must return one signature that verifies. The infNFe Id must be "NFe" plus the
	 * note's access key, and the values written must come from notaFiscal().
	 */
	@Test
	public void gerarXmlAssinaNFe() throws Exception {
		INotaFiscal nota = notaFiscal();
		// A fresh builder and application is made for each call, so no state is carried between
		// tests.
		String xml = construtorNFe().construirAplicativo().gerarXml(nota);

		Document documento = validarAssinatura(xml, 1);
		XPath xpath = XPathFactory.newInstance().newXPath();
		// The attribute is looked up by local name with XPath, so the NF-e namespace does not need
		// to be bound.
		assertEquals("NFe" + nota.getNumeroChaveAcesso(), xpath.evaluate("//*[local-name()='infNFe']/@Id", documento));
		assertEquals("55", valor(documento, "mod"));
		assertEquals("2", valor(documento, "tpAmb"));
		assertEquals(CNPJ, xpath.evaluate("//*[local-name()='emit']/*[local-name()='CNPJ']", documento));
		// The note's destinatario is "Cliente Teste", yet the test expects this fixed text in
		// dest/xNome.
		assertEquals("NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL",
				xpath.evaluate("//*[local-name()='dest']/*[local-name()='xNome']", documento));
		// The item description is "Pão de queijo", but the XML is expected to hold it without the
		// tilde.
		assertEquals("Pao de queijo", valor(documento, "xProd"));
		// From quantity 2 and total 20.00: quantity is expected with four decimal places and vProd
		// with two.
		assertEquals("2.0000", valor(documento, "qCom"));
		assertEquals("20.00", valor(documento, "vProd"));
		// Matches the item's CSOSN_102, since the emitter is set to SIMPLES_NACIONAL.
		assertEquals("102", valor(documento, "CSOSN"));
		assertEquals("20.00", valor(documento, "vNF"));
		assertEquals("01", valor(documento, "tPag"));
	}

	/**
	 * construirtXmlComProcNFe must wrap the signed NFe in nfeProc and carry the nProt from the
	 * protNFe text in getProtocoloNfe.
	 */
	@Test
	public void xmlComProcNFeLevaOProtocolo() throws Exception {
		INotaFiscal nota = notaFiscal();
		String xml = construtorNFe().construirAplicativo().construirtXmlComProcNFe(nota);

		// Exact prefix check: the root must be nfeProc in the NF-e namespace with versao 4.00,
		// followed at once by the NFe element.
		assertTrue(xml, xml.startsWith("<nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"4.00\"><NFe"));
		Document documento = validarAssinatura(xml, 1);
		assertEquals("141240000000001", valor(documento, "nProt"));
	}

	/**
	 * Offline contingency sends nothing. The signed XML, digest, key and QR code URL all come back
	 * in the IRetornoLoteNFC.
	 */
	@Test
	public void contingenciaOfflineAssinaEGeraOQrCode() throws Exception {
		INotaFiscalConsumidor nota = notaFiscalConsumidor();
		IRetornoLoteNFC retorno = construtorNFCe().construirAplicativo().enviarNotaFiscalConsumidorContingeciaOffline(nota);

		// The returned XML must hold exactly one valid signature. Its DigestValue text must equal
		// the digest reported in the return.
		Document documento = validarAssinatura(retorno.getConteudoXml(), 1);
		assertEquals("65", valor(documento, "mod"));
		// tpEmis 9 matches the "9" that notaFiscalConsumidor puts in the key for
		// CONTINGENCIA_OFFLINE.
		assertEquals("9", valor(documento, "tpEmis"));
		assertEquals(nota.getNumeroChaveAcesso(), retorno.getChaveAcesso());
		assertEquals(valor(documento, "DigestValue"), retorno.getDigestValue());

		// "05" is the day of dataEmissao (5 March 2024) and "10.00" is the note total. The digest
		// goes in as lowercase hex of its ASCII text, for example "AB" becomes "4142".
		String parametros = nota.getNumeroChaveAcesso() + "|2|2|05|10.00|"
				+ hex(retorno.getDigestValue()) + "|1";
		// The hash is the uppercase SHA-1 hex of the parameters followed directly by CSC, joined
		// after a "|". The same string is expected both in the return and in the XML's qrCode
		// element.
		String esperado = "http://www.fazenda.pr.gov.br/nfce/qrcode?p=" + parametros + "|"
				+ DigestUtils.sha1Hex(parametros + CSC).toUpperCase();
		assertEquals(esperado, retorno.getUrlQRCode());
		assertEquals(esperado, valor(documento, "qrCode"));
		assertEquals("http://www.fazenda.pr.gov.br/nfce/consulta", valor(documento, "urlChave"));
	}

	/**
	 * Swaps the only item for a diesel item with CST 53, which must produce the monophase ICMS
	 * values given below.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void nfceComCst53DifereOPercentualDoIcmsDaOperacao() throws Exception {
		// Number 124 gives this note its own access key, separate from the other NFC-e tests.
		INotaFiscalConsumidor nota = notaFiscalConsumidor(124L, TipoEmissaoNfceEnum.CONTINGENCIA_OFFLINE);
		// isDerivadoPetroleo is set to true here. The default product from produto() answers false
		// because the proxy has no entry for it.
		IProdutoDocumentoFiscal diesel = fake(IProdutoDocumentoFiscal.class, "getCodigoProduto", "20", "getNcm", "27101921",
				"getUnidadeComercial", "L", "getOrigemMercadoria", OrigemMercadoriaEnum.NACIONAL, "getCodigoEanComercial", "SEM GTIN",
				"isDerivadoPetroleo", true);
		((List<IItemNotaFiscalConsumidor>) nota.getItensNotaFiscalConsumidor()).set(0, fake(IItemNotaFiscalConsumidor.class, "getPosicaoItem", 1, "getProduto", diesel,
				"getDescricaoProduto", "Oleo diesel", "getCfop", fake(ICfop.class, "getCodigo", "5656", "getDescricao", "Venda de combustivel"),
				"getQuantidade", new BigDecimal("10"), "getValorUnitario", new BigDecimal("1"), "getValorTotal", new BigDecimal("10.00"),
				"getCodigoCstIcms", CstIcmsEnum.CST_53, "getCodigoCstPis", CstPisCofinsEnum.CST_49, "getCodigoCstCofins",
				CstPisCofinsEnum.CST_49, "getNotaFiscalConsumidor", nota, "getDocumentoFiscal", nota));

		Document documento = validarAssinatura(
				construtorNFCe().construirAplicativo().enviarNotaFiscalConsumidorContingeciaOffline(nota).getConteudoXml(), 1);

		// NT 2023.001: vICMSMonoDif = vICMSMonoOp * pDif / 100 and vICMSMono = vICMSMonoOp - vICMSMonoDif
		assertEquals("12.37", valor(documento, "vICMSMonoOp"));
		// 12.37 − 4.56 = 7.81, which is the vICMSMono expected on the next line.
		assertEquals("4.56", valor(documento, "vICMSMonoDif"));
		assertEquals("7.81", valor(documento, "vICMSMono"));
		// item(1) is the second vICMSMono in document order, which must also equal 7.81.
		assertEquals("7.81", documento.getElementsByTagNameNS("*", "vICMSMono").item(1).getTextContent());
	}

	/**
	 * The complementary information must hold the Simples Nacional notice and the note's own text,
	 * each once.
	 */
	@Test
	public void infCplLevaOTextoDaNotaEAMensagemDoSimplesUmaVez() throws Exception {
		// base does the real answering. The proxy below only intercepts the two infCpl accessors.
		INotaFiscalConsumidor base = notaFiscalConsumidor(125L, TipoEmissaoNfceEnum.CONTINGENCIA_OFFLINE);
		// A one-element array, so that the lambda can change the stored text while the captured
		// variable stays effectively final.
		String[] plugin = { null };
		// as the 003 note: the setter writes the plugin part, the getter joins the note's own text and that part
		INotaFiscalConsumidor nota = (INotaFiscalConsumidor) Proxy.newProxyInstance(INotaFiscalConsumidor.class.getClassLoader(),
				new Class<?>[] { INotaFiscalConsumidor.class }, (proxy, metodo, args) -> {
					// Keeps the text the emitter sets and returns null, because the setter has no
					// return value.
					if (metodo.getName().equals("setInformacoesComplementares")) {
						plugin[0] = (String) args[0];
						return null;
					}
					if (metodo.getName().equals("getInformacoesComplementares")) {
						// Before any set, this returns "Entregar na portaria " with a trailing
						// space. Afterwards it adds the stored text after that space.
						return "Entregar na portaria " + (plugin[0] != null ? plugin[0] : "");
					}
					// Every other method goes to base. The items still point to base, not to this
					// proxy, through getNotaFiscalConsumidor.
					return metodo.invoke(base, args);
				});

		Document documento = validarAssinatura(
				construtorNFCe().construirAplicativo().enviarNotaFiscalConsumidorContingeciaOffline(nota).getConteudoXml(), 1);

		// The expected text has the notice first and the note's own text last. There is no
		// trailing space, and the notice does not appear twice.
		assertEquals("DOCUMENTO EMITIDO POR ME OU EPP OPTANTE PELO SIMPLES NACIONAL. NAO PERMITE O APROVEITAMENTO A CREDITO FISCAL DE ICMS. "
				+ "Entregar na portaria", valor(documento, "infCpl"));
	}

	/**
	 * Lowercase hex of the ASCII bytes, two digits per byte, for example "Ab=" becomes "41623d".
	 */
	private static String hex(String texto) {
		StringBuilder hex = new StringBuilder();
		for (byte b : texto.getBytes(StandardCharsets.US_ASCII)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * Parses the text and checks every signature in it against the certificate it carries.
	 */
	private static Document validarAssinatura(String xml, int assinaturas) throws Exception {
		// Namespace awareness is needed, otherwise getElementsByTagNameNS below would not find the
		// Signature or infNFe elements.
		DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
		fabrica.setNamespaceAware(true);
		Document documento = fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// Fails unless the number of ds:Signature elements in the document is exactly assinaturas.
		NodeList lista = documento.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		assertEquals(assinaturas, lista.getLength());
		// Reloads the keystore from the shared bytes and takes the public key of the "empresa"
		// alias that keytool created.
		java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
		ks.load(new ByteArrayInputStream(certificado), SENHA.toCharArray());
		// A plain DOM parse does not treat Id as an ID attribute. Marking it lets the signature's
		// "#NFe…" reference resolve to infNFe.
		NodeList infs = documento.getElementsByTagNameNS("http://www.portalfiscal.inf.br/nfe", "infNFe");
		for (int i = 0; i < infs.getLength(); i++) {
			((Element) infs.item(i)).setIdAttribute("Id", true);
		}
		// Only the Signature at index 0 is unmarshalled and validated, against the key pair's
		// public key.
		DOMValidateContext contexto = new DOMValidateContext(ks.getCertificate("empresa").getPublicKey(), lista.item(0));
		// the layouts sign with RSA-SHA1, which the JDK's secure validation refuses
		contexto.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
		// validate checks the reference digests and the SignatureValue. A false result fails the
		// test with the message shown.
		assertTrue("assinatura inválida", XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(contexto).validate(contexto));
		return documento;
	}

	/**
	 * Text of the first element with that local name in any namespace. If there is no such
	 * element, item(0) is null and the call throws a NullPointerException.
	 */
	private static String valor(Document documento, String elemento) {
		return documento.getElementsByTagNameNS("*", elemento).item(0).getTextContent();
	}

	/**
	 * NF-e builder in homologation, Simples Nacional, normal emission, for the state PR.
	 */
	private ConstrutorAplicativoNFe construtorNFe() {
		ConstrutorAplicativoNFe construtor = new EmissorDocumentoFiscalManager().criarConstrutorAplicativoNFe();
		construtor.setConfiguracoes(AmbienteEnum.HOMOLOGACAO, certificadoDigital(), RegimeTributarioEnum.SIMPLES_NACIONAL,
				TipoEmissaoEnum.NORMAL, "1.0.0", estado(), false, null);
		return construtor;
	}

	/**
	 * Same as the NF-e builder but with CONTINGENCIA_OFFLINE, which the offline NFC-e tests use.
	 */
	private ConstrutorAplicativoNFCe construtorNFCe() {
		ConstrutorAplicativoNFCe construtor = new EmissorDocumentoFiscalManager().criarConstrutorAplicativoNFCe();
		construtor.setConfiguracoes(AmbienteEnum.HOMOLOGACAO, certificadoDigital(), RegimeTributarioEnum.SIMPLES_NACIONAL,
				TipoEmissaoEnum.CONTINGENCIA_OFFLINE, "1.0.0", estado(), false, null);
		return construtor;
	}

	/**
	 * Package-visible so EmissaoSefazTest can use it alongside its own version, which also answers
	 * getPath.
	 */
	static ICertificadoDigitalDocumentoFiscal certificadoDigital() {
		return fake(ICertificadoDigitalDocumentoFiscal.class, "getBytes", certificado, "getSenha", SENHA, "getCsc", CSC, "getIdCsc", "000001");
	}

	/**
	 * Paraná with IBGE code 41, which is also the first two digits of every key built by chave.
	 */
	static IEstadoDocumentoFiscal estado() {
		// Each call makes new proxies. Because proxy equals is identity, two results of estado()
		// are not equal.
		IPaisPessoaDocumentoFiscal brasil = fake(IPaisPessoaDocumentoFiscal.class, "getNome", "Brasil", "getCodigoBacen", 1058L);
		return fake(IEstadoDocumentoFiscal.class, "getSigla", "PR", "getCodigoIbge", 41L, "getPais", brasil);
	}

	/**
	 * Calls estado() again, so the municipality's state is a different proxy from the one the
	 * builders get.
	 */
	private static IMunicipioDocumentoFiscal municipio() {
		return fake(IMunicipioDocumentoFiscal.class, "getNome", "Curitiba", "getCodigoIbge", 4106902L, "getEstado", estado());
	}

	/**
	 * One shape is shared by emitter and recipient. Only the document number, names, type and ICMS
	 * indicator change between them.
	 */
	private static IPessoaDocumentoFiscal pessoa(String cpfCnpj, String nome, TipoPessoaDocumentoFiscalEnum tipo,
			IdentificacaoContribuicaoICMSEnum contribuicao) {
		return fake(IPessoaDocumentoFiscal.class, "getCpfCnpj", cpfCnpj, "getRazaoSocial", nome, "getNomeFantasia", nome,
				"getTipoPessoa", tipo, "getIdentificacaoContribuicaoICMS", contribuicao, "getInscricaoEstadual", "9012345678",
				"getEndereco", "Rua das Flores", "getNumero", "100", "getBairro", "Centro", "getCep", "80010000",
				"getMunicipio", municipio(), "getPais", estado().getPais(), "getTelefone", "4133334444");
	}

	/**
	 * GregorianCalendar months start at zero, so month 2 is March. This gives 5 March 2024
	 * 10:30:00 in the default time zone.
	 */
	private static Date dataEmissao() {
		return new GregorianCalendar(2024, 2, 5, 10, 30, 0).getTime();
	}

	/**
	 * Builds 43 digits: 2 state, 4 year-month, 14 CNPJ, 2 model, 3 series, 9 number, 1 emission
	 * type, 8 code.
	 */
	private static String chave(String modelo, String tipoEmissao, long numero) {
		// For example, chave("55", "1", 123) gives "4124031234567800019555001000000123112345678".
		// The year-month "2403" and the code "12345678" match dataEmissao and getCodigoNf.
		return "41" + "2403" + CNPJ + modelo + "001" + String.format("%09d", numero) + tipoEmissao + "12345678";
	}

	/**
	 * Has no isDerivadoPetroleo entry, so fake answers false for it.
	 */
	private static IProdutoDocumentoFiscal produto() {
		return fake(IProdutoDocumentoFiscal.class, "getCodigoProduto", "10", "getNcm", "19059090", "getUnidadeComercial", "UN",
				"getOrigemMercadoria", OrigemMercadoriaEnum.NACIONAL, "getCodigoEanComercial", "SEM GTIN");
	}

	/**
	 * Amount and amount paid are both 20.00. The NFC-e notes reuse this even though their total is
	 * 10.00.
	 */
	private static IFormaPagamentoDocumentoFiscal dinheiro() {
		return fake(IFormaPagamentoDocumentoFiscal.class, "getFormaPagamento", FormaPagamentoDocumentoFiscalEnum.DINHEIRO,
				"getValor", new BigDecimal("20.00"), "getValorPago", new BigDecimal("20.00"));
	}

	/**
	 * Uses fresh maps and number 123, for tests that never add answers after the note is built.
	 */
	private static INotaFiscal notaFiscal() {
		return notaFiscal(123L, new HashMap<>(), new HashMap<>());
	}

	/** An NF-e of that number answering from the maps given, where a test can put what a job hands back. */
	static INotaFiscal notaFiscal(long numero, Map<String, Object> nota, Map<String, Object> lote) {
		// Model 55 with emission type "1".
		String semDv = chave("55", "1", numero);
		List<IItemNotaFiscal> itens = new ArrayList<>();
		// The note proxy is made before its map is filled, because the item below must refer back
		// to it.
		INotaFiscal notaFiscal = fake(INotaFiscal.class, nota);
		// An NF-e item also needs answers for IPI, ICMS relief and an approximate tax total. The
		// NFC-e item in notaFiscalConsumidor does not set these.
		itens.add(fake(IItemNotaFiscal.class, "getPosicaoItem", 1, "getProduto", produto(), "getDescricaoProduto", "Pão de queijo",
				"getCfop", fake(ICfop.class, "getCodigo", "5102", "getDescricao", "Venda de mercadoria"),
				"getQuantidade", new BigDecimal("2"), "getValorUnitario", new BigDecimal("10"), "getValorTotal", new BigDecimal("20.00"),
				"getCodigoCstIcms", CstIcmsEnum.CSOSN_102, "getCodigoCstPis", CstPisCofinsEnum.CST_49, "getCodigoCstCofins",
				CstPisCofinsEnum.CST_49, "getNotaFiscal", notaFiscal, "getDocumentoFiscal", notaFiscal, "getCodigoCstIpi", CstIpiEnum.CST_99,
				"getMotivoDesoneracaoIcms", MotivoDesoneracaoIcmsEnum.SEM_DESONERACAO, "getAliquotaIpiDevolvido", BigDecimal.ZERO,
				"getValorTotalTributacao", new BigDecimal("3.10")));
		// putAll into the caller's maps overwrites any entries already there with the same names.
		// Names not set here, such as getNumeroRecibo, stay free for the caller.
		lote.putAll(valores("getNumeroLote", 7L, "getNotasFiscais", Arrays.asList(notaFiscal), "getAmbiente", "2"));
		// getNumeroChaveAcesso and getChaveAcesso both come from the same gerarChaveDeAcesso call
		// on the 43-digit key.
		nota.putAll(valores("getSerie", 1, "getNumero", numero, "getCodigoNf", 12345678L, "getDataEmissao", dataEmissao(),
				"getChaveAcessoSemDV", semDv, "getNumeroChaveAcesso", ConstrutorJaxbHelper.gerarChaveDeAcesso(semDv),
				"getChaveAcesso", ConstrutorJaxbHelper.gerarChaveDeAcesso(semDv), "getModelo", "55",
				"getTipoAmbiente", AmbienteEnum.HOMOLOGACAO, "getEmitente", pessoa(CNPJ, "Empresa Teste", TipoPessoaDocumentoFiscalEnum.PESSOA_JURIDICA,
						IdentificacaoContribuicaoICMSEnum.CONTRIBUINTE),
				"getDestinatario", pessoa("98765432000198", "Cliente Teste", TipoPessoaDocumentoFiscalEnum.PESSOA_JURIDICA,
						IdentificacaoContribuicaoICMSEnum.CONTRIBUINTE),
				"getDescricaoNatureza", "Venda de mercadoria", "getTipoFaturamentoNota", TipoFaturamentoNotaEnum.SAIDA,
				"getFormatoDanfe", FormatoDanfeEnum.RETRATO, "getTipoEmissaoNota", TipoEmissaoNfeEnum.NORMAL, "getTipoEmissao", "1",
				"getFinalidadeNota", FinalidadeNotaEnum.NORMAL, "getIndicadorPresenca", IndicadorPresencaNotaEnum.OPERACAO_PRESENCIAL,
				"getIndicadorIntermediador", IndicadorIntermediadorNotaEnum.OPERACAO_SEM_INTERMEDIADOR, "getTipoFrete",
				TipoFreteNotaEnum.SEM_OCORRENCIA, "getItensNotaFiscal", itens, "getFormasPagamentos", Arrays.asList(dinheiro()),
				"getValorTotalProdutos", new BigDecimal("20.00"), "getValorTotalNota", new BigDecimal("20.00"),
				"getLote", fake(ILoteNfe.class, lote),
				"getProtocoloNfe", "<protNFe versao=\"4.00\"><infProt><nProt>141240000000001</nProt></infProt></protNFe>"));
		// The returned proxy reads the maps on each call, so later puts into nota or lote show up
		// in its answers.
		return notaFiscal;
	}

	/**
	 * Defaults to number 123 and offline contingency. Model 65 keeps its key apart from the NF-e
	 * with the same number.
	 */
	private static INotaFiscalConsumidor notaFiscalConsumidor() {
		return notaFiscalConsumidor(123L, TipoEmissaoNfceEnum.CONTINGENCIA_OFFLINE);
	}

	static INotaFiscalConsumidor notaFiscalConsumidor(long numero, TipoEmissaoNfceEnum tipoEmissao) {
		Map<String, Object> nota = new HashMap<>();
		// Only CONTINGENCIA_OFFLINE puts "9" in the key; every other type puts "1".
		String semDv = chave("65", tipoEmissao == TipoEmissaoNfceEnum.CONTINGENCIA_OFFLINE ? "9" : "1", numero);
		// As with the NF-e, the proxy comes before the item that points back to it. Tests can
		// replace items in this mutable ArrayList.
		INotaFiscalConsumidor notaFiscal = fake(INotaFiscalConsumidor.class, nota);
		List<IItemNotaFiscalConsumidor> itens = new ArrayList<>();
		itens.add(fake(IItemNotaFiscalConsumidor.class, "getPosicaoItem", 1, "getProduto", produto(), "getDescricaoProduto", "Pão de queijo",
				"getCfop", fake(ICfop.class, "getCodigo", "5102", "getDescricao", "Venda de mercadoria"),
				"getQuantidade", new BigDecimal("1"), "getValorUnitario", new BigDecimal("10"), "getValorTotal", new BigDecimal("10.00"),
				"getCodigoCstIcms", CstIcmsEnum.CSOSN_102, "getCodigoCstPis", CstPisCofinsEnum.CST_49, "getCodigoCstCofins",
				CstPisCofinsEnum.CST_49, "getNotaFiscalConsumidor", notaFiscal, "getDocumentoFiscal", notaFiscal));
		// The contingency date and justification are always answered, even when tipoEmissao is
		// NORMAL.
		nota.putAll(valores("getSerie", 1, "getNumero", numero, "getCodigoNf", 12345678L, "getDataEmissao", dataEmissao(),
				"getChaveAcessoSemDV", semDv, "getNumeroChaveAcesso", ConstrutorJaxbHelper.gerarChaveDeAcesso(semDv),
				"getChaveAcesso", ConstrutorJaxbHelper.gerarChaveDeAcesso(semDv), "getModelo", "65",
				"getTipoAmbiente", AmbienteEnum.HOMOLOGACAO, "getEmitente", pessoa(CNPJ, "Empresa Teste", TipoPessoaDocumentoFiscalEnum.PESSOA_JURIDICA,
						IdentificacaoContribuicaoICMSEnum.CONTRIBUINTE),
				"getDescricaoNatureza", "Venda de mercadoria", "getTipoEmissaoNota", tipoEmissao,
				"getDataContingencia", dataEmissao(), "getJustificativaContingencia", "Sem comunicacao com a SEFAZ",
				"getFinalidadeNota", FinalidadeNotaEnum.NORMAL, "getIndicadorIntermediador", IndicadorIntermediadorNotaEnum.OPERACAO_SEM_INTERMEDIADOR,
				"getTipoFrete", TipoFreteNotaEnum.SEM_OCORRENCIA, "getItensNotaFiscalConsumidor", itens,
				"getFormasPagamentos", Arrays.asList(dinheiro()), "getValorTotalProdutos", new BigDecimal("10.00"),
				"getValorTotal", new BigDecimal("10.00"), "getValorTotalNota", new BigDecimal("10.00"),
				"getLote", fake(ILoteNfce.class, "getNumeroLote", 8L, "getNotasFiscaisConsumidor", Arrays.asList(notaFiscal))));
		return notaFiscal;
	}

	/**
	 * Pairs alternate name and value. An odd count throws ArrayIndexOutOfBoundsException, and a
	 * repeated name keeps the last value.
	 */
	static Map<String, Object> valores(Object... pares) {
		Map<String, Object> valores = new HashMap<>();
		// Each name must be a String, otherwise the cast throws ClassCastException.
		for (int i = 0; i < pares.length; i += 2) {
			valores.put((String) pares[i], pares[i + 1]);
		}
		return valores;
	}

	/**
	 * Shortcut for fake with a map built once from the pairs.
	 */
	static <T> T fake(Class<T> tipo, Object... pares) {
		return fake(tipo, valores(pares));
	}

	/**
	 * An implementation of the interface that answers from the map; what it lacks is false, an
	 * empty list, zero or null, and default methods run as written.
	 */
	static <T> T fake(Class<T> tipo, Map<String, Object> valores) {
		// Looks up answers by method name only, so overloads with the same name share one answer.
		InvocationHandler handler = (proxy, metodo, args) -> {
			// The map is checked first, so an entry overrides a default method of the same name.
			if (valores.containsKey(metodo.getName())) {
				return valores.get(metodo.getName());
			}
			// Runs the interface's own default body on this proxy, so any getters it calls go
			// through this handler again.
			if (metodo.isDefault()) {
				return InvocationHandler.invokeDefault(proxy, metodo, args);
			}
			if (metodo.getName().equals("toString")) {
				return tipo.getSimpleName();
			}
			// Identity equality and identity hash keep two proxies with the same map distinct.
			if (metodo.getName().equals("equals")) {
				return proxy == args[0];
			}
			if (metodo.getName().equals("hashCode")) {
				return System.identityHashCode(proxy);
			}
			// Fallback by return type only. A method returning int, long or another primitive that
			// is not listed returns null here, which makes the proxy call throw a
			// NullPointerException.
			Class<?> retorno = metodo.getReturnType();
			if (retorno == boolean.class) {
				return false;
			}
			if (retorno == BigDecimal.class) {
				return BigDecimal.ZERO;
			}
			if (List.class.isAssignableFrom(retorno)) {
				return Collections.emptyList();
			}
			// Any other reference type, including enums and strings, is null when not listed.
			return null;
		};
		// Uses the interface's own class loader. The proxy implements only that interface.
		return tipo.cast(Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[] { tipo }, handler));
	}

}
