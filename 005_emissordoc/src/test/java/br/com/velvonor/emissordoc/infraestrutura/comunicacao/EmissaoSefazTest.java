/*
 * Runs the NF-e and NFC-e web-service operations against a ServidorFiscal started in this JVM,
 * reached over HTTPS through the fiscal.ws.url system property. It reuses EmissaoOfflineTest's
 * certificate, note builders and proxy helpers, and adds a file copy of the keystore so getPath
 * has something to return. The server is static for the whole class and remembers what it
 * processed. Each test therefore works on its own note numbers, and repeat calls check how later
 * requests about the same numbers are answered. autorizar connects sending and status lookup by
 * writing the receipt and protocol back into the maps behind the note.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao;

import static br.com.velvonor.emissordoc.infraestrutura.comunicacao.EmissaoOfflineTest.CNPJ;
import static br.com.velvonor.emissordoc.infraestrutura.comunicacao.EmissaoOfflineTest.CSC;
import static br.com.velvonor.emissordoc.infraestrutura.comunicacao.EmissaoOfflineTest.SENHA;
import static br.com.velvonor.emissordoc.infraestrutura.comunicacao.EmissaoOfflineTest.estado;
import static br.com.velvonor.emissordoc.infraestrutura.comunicacao.EmissaoOfflineTest.fake;
import static br.com.velvonor.emissordoc.infraestrutura.comunicacao.EmissaoOfflineTest.notaFiscal;
import static br.com.velvonor.emissordoc.infraestrutura.comunicacao.EmissaoOfflineTest.notaFiscalConsumidor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.RegimeTributarioEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoEmissaoEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEmissaoNfceEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEventoEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.ICertificadoDigitalDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IEstadoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IInutilizacaoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.ConstrutorAplicativoNFCe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.ConstrutorAplicativoNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IManifestacaoDestinatario;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.INotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.INotaFiscalConsumidor;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoCancelamentoNota;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoDisponibilidadeWebservice;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoEvento;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoInutilizacao;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoLoteNFC;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoLoteNota;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoNota;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoSituacaoNota;
import br.com.velvonor.stubs.sefaz.ServidorFiscal;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The NF-e and NFC-e jobs as 003 runs them through the service's builders, against the SEFAZ stand-in
 * (stubs/sefaz) over TLS with the keytool-made A1 and the bundled trust store; fiscal.ws.url points the
 * web services at it. Each test uses its own note numbers, the stand-in keeps what it authorised.
 */
public class EmissaoSefazTest {

	/**
	 * Started once in iniciar and stopped in parar. Every test in the class talks to this same
	 * instance.
	 */
	private static ServidorFiscal servidor;
	/**
	 * File copy of the shared keystore bytes, returned by certificadoDigital's getPath.
	 */
	private static File arquivoCertificado;

	/**
	 * Runs once before the tests. The certificate, the file and the URL property must all be ready
	 * before any builder is configured.
	 */
	@BeforeClass
	public static void iniciar() throws Exception {
		// If EmissaoOfflineTest already ran in this JVM, its key pair is reused. Otherwise it is
		// generated here.
		if (EmissaoOfflineTest.certificado == null) {
			EmissaoOfflineTest.criarCertificado();
		}
		// the emitter also points javax.net.ssl.keyStore at the certificate's file
		arquivoCertificado = File.createTempFile("empresa", ".p12");
		// Writes the same bytes that certificadoDigital hands over as getBytes, so the file and
		// the bytes hold one key pair.
		Files.write(arquivoCertificado.toPath(), EmissaoOfflineTest.certificado);
		// The HTTPS port actually bound is read back below through getPortaHttps.
		servidor = new ServidorFiscal(0, 0);
		// Set after the server is up, because the URL needs its port. Builders created from now on
		// read it.
		System.setProperty("fiscal.ws.url", "https://localhost:" + servidor.getPortaHttps());
	}

	/**
	 * Undoes iniciar so later test classes in the same JVM do not find the property or the open
	 * server.
	 */
	@AfterClass
	public static void parar() {
		System.clearProperty("fiscal.ws.url");
		servidor.parar();
		arquivoCertificado.delete();
	}

	/**
	 * Same as EmissaoOfflineTest.certificadoDigital, plus getPath pointing at the file written in
	 * iniciar.
	 */
	private static ICertificadoDigitalDocumentoFiscal certificadoDigital() {
		return fake(ICertificadoDigitalDocumentoFiscal.class, "getBytes", EmissaoOfflineTest.certificado, "getSenha", SENHA, "getCsc", CSC,
				"getIdCsc", "000001", "getPath", arquivoCertificado.getPath());
	}

	/**
	 * Each call configures a new builder for the given state. Tests pass a state other than PR to
	 * reach other services.
	 */
	private static AplicativoExecutavelNFe nfe(IEstadoDocumentoFiscal estado) throws Exception {
		ConstrutorAplicativoNFe construtor = new EmissorDocumentoFiscalManager().criarConstrutorAplicativoNFe();
		// Normal emission in homologation, Simples Nacional, the same settings the offline NF-e
		// builder uses.
		construtor.setConfiguracoes(AmbienteEnum.HOMOLOGACAO, certificadoDigital(), RegimeTributarioEnum.SIMPLES_NACIONAL,
				TipoEmissaoEnum.NORMAL, "1.0.0", estado, false, null);
		return construtor.construirAplicativo();
	}

	/** Sends the NF-e and asks for the lote's protocol, as the emission screen does; the note keeps its protocol. */
	private static IRetornoNota autorizar(INotaFiscal nota, Map<String, Object> dados, Map<String, Object> lote) throws Exception {
		// The reception must answer "103" before the status lookup is worth making. Any other code
		// fails the test here.
		IRetornoLoteNota recebimento = nfe(estado()).enviarNotaFiscal(nota);
		assertEquals("103", recebimento.getCodigoRetorno());
		// The lote proxy answers getNumeroRecibo from this map, so the receipt has to be stored
		// before the status lookup below reads it.
		lote.put("getNumeroRecibo", recebimento.getNumeroRecibo());
		// A second application object is built, so nothing is carried over from the sending call
		// except what the maps now hold.
		IRetornoNota retorno = nfe(estado()).consultaStatusLoteNf(nota);
		// Stored for later cancellation, correction and situation calls on the same note.
		dados.put("getNumeroProtocolo", retorno.getNumeroProtocolo());
		return retorno;
	}

	/**
	 * Note 1001 is authorised once, then sent again with the same key.
	 */
	@Test
	public void notaAutorizadaPeloRecibo() throws Exception {
		Map<String, Object> dados = new HashMap<>();
		Map<String, Object> lote = new HashMap<>();
		// dados and lote are the live maps behind this note, which autorizar fills in.
		INotaFiscal nota = notaFiscal(1001L, dados, lote);

		// An "100" code and a 15-digit protocol are expected, as the asserts below show.
		IRetornoNota retorno = autorizar(nota, dados, lote);

		// The server's message is the assertion message, so a rejection shows its reason.
		assertEquals(retorno.getMensagemRetorno(), "100", retorno.getCodigoRetorno());
		assertTrue(retorno.getNumeroProtocolo(), retorno.getNumeroProtocolo().matches("\\d{15}"));
		assertNotNull(retorno.getDataRecebimento());
		// The protocol XML must name this note's access key.
		assertTrue(retorno.getXmlProtocoloAutorizacao().contains("<chNFe>" + nota.getChaveAcesso() + "</chNFe>"));
		// the same note again is a duplicate
		lote.remove("getNumeroRecibo");
		// autorizar stores a new receipt after the second sending, then asks for its status.
		assertEquals("204", autorizar(nota, dados, lote).getCodigoRetorno());
	}

	/**
	 * Note 1002 goes through authorisation, situation lookup and cancellation. Note 1009 is never
	 * sent.
	 */
	@Test
	public void situacaoAcompanhaOCancelamento() throws Exception {
		Map<String, Object> dados = new HashMap<>();
		Map<String, Object> lote = new HashMap<>();
		INotaFiscal nota = notaFiscal(1002L, dados, lote);
		// Built but never authorised, so the server has no record of its key.
		INotaFiscal desconhecida = notaFiscal(1009L, new HashMap<>(), new HashMap<>());
		autorizar(nota, dados, lote);

		IRetornoSituacaoNota situacao = nfe(estado()).consultarSituacaoNota(nota);
		assertEquals("100", situacao.getCodigoRetorno());
		assertEquals(nota.getChaveAcesso(), situacao.getChaveAcesso());
		// Expected "217" for a key the server never saw.
		assertEquals("217", nfe(estado()).consultarSituacaoNota(desconhecida).getCodigoRetorno());

		// The reason is passed as the justification, with null as the last argument.
		IRetornoCancelamentoNota cancelamento = nfe(estado()).cancelarNotaFiscal(nota, "Cancelamento por erro de digitacao", null);
		assertEquals("128", cancelamento.getCodigoRetornoLote());
		assertEquals(cancelamento.getMensagemRetorno(), "135", cancelamento.getCodigoRetorno());
		situacao = nfe(estado()).consultarSituacaoNota(nota);
		// After cancellation the situation changes from "100" to "101", and the event protocol
		// holds event type 110111.
		assertEquals("101", situacao.getCodigoRetorno());
		assertTrue(situacao.getXmlProtocoloEvento().contains("110111"));
		// only what was authorised, and once
		assertEquals("218", nfe(estado()).cancelarNotaFiscal(nota, "Cancelamento por erro de digitacao", null).getCodigoRetorno());
		// Cancelling the never-sent note 1009 is answered "217", the same as its situation lookup.
		assertEquals("217", nfe(estado()).cancelarNotaFiscal(desconhecida, "Cancelamento por erro de digitacao", null).getCodigoRetorno());
	}

	/**
	 * Note 1003 is authorised and then given a correction letter with sequence "1".
	 */
	@Test
	public void cartaDeCorrecao() throws Exception {
		Map<String, Object> dados = new HashMap<>();
		Map<String, Object> lote = new HashMap<>();
		INotaFiscal nota = notaFiscal(1003L, dados, lote);
		autorizar(nota, dados, lote);

		// The correction text is the one passed here. Sequence "1" is the first correction for
		// this note.
		IRetornoEvento retorno = nfe(estado()).enviarCartaCorrecaoNotaFiscal(nota, "1", "Endereco de entrega: Rua das Flores, 100");

		assertEquals("128", retorno.getCodigoRetornoLote());
		assertEquals(retorno.getMensagemRetorno(), "135", retorno.getCodigoRetorno());
		assertTrue(retorno.getXmlRetorno().contains("<nProt>"));
		// Note 1008 is never authorised, so its correction is expected to be answered "217".
		assertEquals("217", nfe(estado()).enviarCartaCorrecaoNotaFiscal(notaFiscal(1008L, new HashMap<>(), new HashMap<>()), "1",
				"Endereco de entrega: Rua das Flores, 100").getCodigoRetorno());
	}

	/**
	 * Authorises 1004 first, so a later range that includes it overlaps a used number.
	 */
	@Test
	public void inutilizacaoDeFaixa() throws Exception {
		Map<String, Object> dados = new HashMap<>();
		Map<String, Object> lote = new HashMap<>();
		// The maps are only needed inside autorizar, so the note is built inline.
		autorizar(notaFiscal(1004L, dados, lote), dados, lote);

		// Numbers 1101 to 1103 have not been used by any test, so the range is expected to be
		// accepted with "102".
		IRetornoInutilizacao retorno = nfe(estado()).inutilizarDocumentoFiscal(inutilizacao(1101L, 1103L));

		assertEquals(retorno.getMensagemRetorno(), "102", retorno.getCodigoRetorno());
		assertTrue(retorno.getNumeroProtocolo().matches("\\d{15}"));
		// the envelope is cut away: the process holds the request and the SEFAZ's retInutNFe
		assertTrue(retorno.getConteudoXml(), retorno.getConteudoXml().matches("<ProcInutNFe [^>]*><inutNFe .*</inutNFe><retInutNFe .*</retInutNFe></ProcInutNFe>"));
		// 1103 was just voided in the range above, and asking for it again is expected to give
		// "256".
		assertEquals("256", nfe(estado()).inutilizarDocumentoFiscal(inutilizacao(1103L, 1103L)).getCodigoRetorno());
		// The range 1004–1005 contains the note authorised above, which is expected to give "241".
		assertEquals("241", nfe(estado()).inutilizarDocumentoFiscal(inutilizacao(1004L, 1005L)).getCodigoRetorno());
	}

	/**
	 * Same voiding flow, sent for Mato Grosso instead of Paraná.
	 */
	@Test
	public void inutilizacaoEmMatoGrosso() throws Exception {
		// Only the sigla, IBGE code 51 and country are answered. The builder gets this state
		// instead of PR.
		IEstadoDocumentoFiscal matoGrosso = fake(IEstadoDocumentoFiscal.class, "getSigla", "MT", "getCodigoIbge", 51L, "getPais",
				estado().getPais());

		// The range 1201–1202 is separate from the ranges used in the Paraná voiding test.
		IRetornoInutilizacao retorno = nfe(matoGrosso).inutilizarDocumentoFiscal(inutilizacao(1201L, 1202L));

		assertEquals(retorno.getMensagemRetorno(), "102", retorno.getCodigoRetorno());
		// asked in the NFeInutilizacao4 namespace, the answer comes in it and its envelope is cut away
		assertTrue(retorno.getConteudoXml(), retorno.getConteudoXml().matches("<ProcInutNFe [^>]*><inutNFe .*</inutNFe><retInutNFe .*</retInutNFe></ProcInutNFe>"));
	}

	/**
	 * The CNPJ and series match the notes, so the range refers to the same numbering the
	 * authorised notes use.
	 */
	private static IInutilizacaoDocumentoFiscal inutilizacao(long inicial, long fim) {
		return fake(IInutilizacaoDocumentoFiscal.class, "getTipoAmbiente", AmbienteEnum.HOMOLOGACAO, "getSerie", 1, "getNumeroInicial",
				inicial, "getNumeroFinal", fim, "getDataInutilizacao", new Date(), "getMotivoInutilizacao",
				"Numeracao pulada por falha no sistema", "getCnpjEmitente", CNPJ);
	}

	/**
	 * No note is needed. The service status for homologation must answer "107" with that
	 * environment and a receipt date.
	 */
	@Test
	public void statusDoServico() throws Exception {
		IRetornoDisponibilidadeWebservice retorno = nfe(estado()).consultarDisponibilidadeWebservice(AmbienteEnum.HOMOLOGACAO);

		assertEquals("107", retorno.getCodigoRetorno());
		assertEquals(AmbienteEnum.HOMOLOGACAO, retorno.getAmbiente());
		assertNotNull(retorno.getDataRecebimento());
	}

	/**
	 * Note 1006 is authorised, then the recipient acknowledges it through a separate state
	 * configuration.
	 */
	@Test
	public void manifestacaoDoDestinatario() throws Exception {
		Map<String, Object> dados = new HashMap<>();
		Map<String, Object> lote = new HashMap<>();
		INotaFiscal nota = notaFiscal(1006L, dados, lote);
		// The recipient must exist on the server before it can register a manifestation for this
		// key.
		autorizar(nota, dados, lote);
		// the national event service: 003 configures the emitter with a state whose sigla is "91"
		IEstadoDocumentoFiscal nacional = fake(IEstadoDocumentoFiscal.class, "getSigla", "91");

		// 98765432000198 is the destinatario CNPJ used by notaFiscal, so this manifestation comes
		// from the note's own recipient.
		IRetornoEvento retorno = nfe(nacional).emitirManifestacaoDestinatario(manifestacao(nota, "98765432000198"));

		assertEquals("128", retorno.getCodigoRetornoLote());
		assertEquals(retorno.getMensagemRetorno(), "135", retorno.getCodigoRetorno());
		// Any other CNPJ for the same key is expected to be answered "593".
		assertEquals("593", nfe(nacional).emitirManifestacaoDestinatario(manifestacao(nota, "11111111000191")).getCodigoRetorno());
	}

	/**
	 * Only the key, the CNPJ and the event type are answered. Everything else falls back to fake's
	 * defaults.
	 */
	private static IManifestacaoDestinatario manifestacao(INotaFiscal nota, String cnpj) {
		return fake(IManifestacaoDestinatario.class, "getChaveAcesso", nota.getChaveAcesso(), "getCnpj", cnpj, "getTipoEvento",
				TipoEventoEnum.CIENCIA_EMISSAO);
	}

	/**
	 * Synchronous NFC-e sending, where the batch return carries the note's own protocol.
	 */
	@Test
	public void nfceAutorizadaNaVenda() throws Exception {
		ConstrutorAplicativoNFCe construtor = new EmissorDocumentoFiscalManager().criarConstrutorAplicativoNFCe();
		// NORMAL emission here, unlike the offline builder, so the note goes to the server.
		construtor.setConfiguracoes(AmbienteEnum.HOMOLOGACAO, certificadoDigital(), RegimeTributarioEnum.SIMPLES_NACIONAL,
				TipoEmissaoEnum.NORMAL, "1.0.0", estado(), false, null);
		// With NORMAL, the key gets emission type "1", and number 2001 is kept apart from the NF-e
		// numbers.
		INotaFiscalConsumidor nota = notaFiscalConsumidor(2001L, TipoEmissaoNfceEnum.NORMAL);

		// No receipt step is needed: the lot return itself carries the note's result in
		// getRetornoNota.
		IRetornoLoteNFC retorno = construtor.construirAplicativo().enviarNotaFiscalConsumidor(nota);

		assertEquals("104", retorno.getCodigoRetorno());
		assertEquals(nota.getChaveAcesso(), retorno.getChaveAcesso());
		assertEquals(retorno.getRetornoNota().getMensagemRetorno(), "100", retorno.getRetornoNota().getCodigoRetorno());
		assertTrue(retorno.getRetornoNota().getNumeroProtocolo().matches("\\d{15}"));
		// The QR code URL must hold the note's access key.
		assertTrue(retorno.getUrlQRCode().contains(nota.getChaveAcesso()));
	}
}
