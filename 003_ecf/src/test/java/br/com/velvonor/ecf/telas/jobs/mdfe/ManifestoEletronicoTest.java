/*
 * Builds a road MDF-e in memory and drives the emission, closing and cancellation jobs against the
 * environment that ProgramaTeste.iniciar prepares once for the class. manifesto(numero) assembles
 * the domain Manifesto with its access key, ConstrutorMdfe turns it into the MDFe XML, and
 * EmitirMDFeJob signs and sends it. autorizar then copies the returned protocol number onto the
 * manifest, and the cancellation and closing events are built from that manifest. Every job is run
 * synchronously with run(NullProgressMonitor). The only state the tests share is the static
 * environment, so no test depends on another having run first.
 */
package br.com.velvonor.ecf.telas.jobs.mdfe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.velvonor.ecf.ProgramaTeste;
import br.com.velvonor.ecf.aplicacao.helpers.XMLHelper;
import br.com.velvonor.ecf.aplicacao.mdfe.AssinadorMDFe;
import br.com.velvonor.ecf.aplicacao.mdfe.ConstrutorMdfe;
import br.com.velvonor.ecf.aplicacao.viewmodel.mdfe.ManifestoEletronicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cte.TipoDocumentoEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.DocumentoFiscalManifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.DocumentosFiscais;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.MunicipioCarregamento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.MunicipioDescarregamento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalRodoviarioMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.AmbienteManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.EmissorManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.ModalidadeManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.TipoEmissaoManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.UnidadeMedidaEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TEvento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TProtMDFe;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The MDF-e jobs as the manifest screens run them, against the SEFAZ stand-in: the manifest built by
 * ConstrutorMdfe, signed and sent gzipped, then closed at its destination, and another one cancelled.
 * Each test uses its own MDF-e number.
 */
public class ManifestoEletronicoTest {

	/**
	 * Runs once before any test; manifesto() reads ProgramaTeste.emitente, parana, curitiba and
	 * londrina, so these must be set up here first.
	 */
	@BeforeClass
	public static void iniciar() throws Exception {
		ProgramaTeste.iniciar();
	}

	/**
	 * Runs once after all tests, releasing what iniciar set up.
	 */
	@AfterClass
	public static void sair() throws Exception {
		ProgramaTeste.sair();
	}

	@Test
	public void xmlDoManifesto() throws Exception {
		// Only builds and inspects the XML; nothing is signed or sent for this number.
		Manifesto manifesto = manifesto(21L);
		// getEnviMDFe wraps the manifest for sending and getMDFe takes just the MDFe element; the
		// string is parsed namespace-aware so that the namespace URI of the root can be checked.
		Document documento = ler(XMLHelper.getXMLtoString(new ConstrutorMdfe().getEnviMDFe(manifesto).getMDFe()));

		assertEquals("http://www.portalfiscal.inf.br/mdfe", documento.getDocumentElement().getNamespaceURI());
		// The Id attribute is the literal prefix MDFe followed by the full key that manifesto()
		// stored on the manifest.
		assertEquals("MDFe" + manifesto.getNumeroChaveAcesso(), valor(documento, "//*[local-name()='infMDFe']/@Id"));
		assertEquals("58", valor(documento, "//*[local-name()='ide']/*[local-name()='mod']"));
		// The number is written as given, with no zero padding: 21 becomes "21".
		assertEquals("21", valor(documento, "//*[local-name()='ide']/*[local-name()='nMDF']"));
		assertEquals(manifesto.getDigitoVerificadorChave(), valor(documento, "//*[local-name()='ide']/*[local-name()='cDV']"));
		// The loading municipality code comes from ProgramaTeste.curitiba, which manifesto() put
		// in MunicipioCarregamento.
		assertEquals("4106902", valor(documento, "//*[local-name()='infMunCarrega']/*[local-name()='cMunCarrega']"));
		assertEquals(ProgramaTeste.CNPJ, valor(documento, "//*[local-name()='emit']/*[local-name()='CNPJ']"));
		assertEquals("12345678", valor(documento, "//*[local-name()='infANTT']/*[local-name()='RNTRC']"));
		// manifesto() sets the plate as ABC-1D23, so the builder writes it without the hyphen.
		assertEquals("ABC1D23", valor(documento, "//*[local-name()='veicTracao']/*[local-name()='placa']"));
		assertEquals("12345678909", valor(documento, "//*[local-name()='condutor']/*[local-name()='CPF']"));
		assertEquals("4113700", valor(documento, "//*[local-name()='infMunDescarga']/*[local-name()='cMunDescarga']"));
		// The NF-e key set on the DocumentoFiscalManifesto passes into infNFe unchanged.
		assertEquals("41240311222333000181550010000012341000012345", valor(documento, "//*[local-name()='infNFe']/*[local-name()='chNFe']"));
		// qNFe follows setQuantidadeNFe(BigDecimal.ONE) and vCarga keeps the two decimals of
		// 1000.00.
		assertEquals("1", valor(documento, "//*[local-name()='tot']/*[local-name()='qNFe']"));
		assertEquals("1000.00", valor(documento, "//*[local-name()='tot']/*[local-name()='vCarga']"));
	}

	@Test
	public void autorizadoEEncerrado() throws Exception {
		// autorizar has already asserted the authorisation and stored the protocol number that the
		// closing event needs.
		Manifesto manifesto = autorizar(22L);

		// The closing event names londrina, the unloading municipality of the manifest.
		TEvento encerramento = ConstrutorMdfe.getTEventoEncerramento(manifesto, ProgramaTeste.londrina);
		// The configuration is derived from the manifest itself, and the event is dated with the
		// manifest's emission date.
		EventoEncerramentoMDFeJob job = new EventoEncerramentoMDFeJob("Enviando solicitação de Encerramento de Manifesto",
				ManifestoEletronicoViewModel.getConfiguracoesMDFe(manifesto), encerramento, manifesto.getDataEmissao());
		// run is called directly rather than scheduled, so the status comes back at once; assertOk
		// includes the status and any exception in its failure message.
		assertOk(job.run(new NullProgressMonitor()));
		// xMotivo is used as the failure message so that a rejection shows the reason the service
		// gave.
		assertEquals(job.getRetorno().getInfEvento().getXMotivo(), "135", job.getRetorno().getInfEvento().getCStat());
		// a closed manifest can no longer be cancelled
		assertEquals("609", cancelar(manifesto).getRetorno().getInfEvento().getCStat());
	}

	@Test
	public void autorizadoECancelado() throws Exception {
		// Uses a number of its own so that this cancellation does not touch the manifest closed in
		// autorizadoEEncerrado.
		Manifesto manifesto = autorizar(23L);

		// cancelar asserts only that the job finished OK, so the returned cStat is checked here.
		EventoCancelamentoMDFeJob job = cancelar(manifesto);

		assertEquals(job.getRetorno().getInfEvento().getXMotivo(), "135", job.getRetorno().getInfEvento().getCStat());
	}

	@Test
	public void protocoloComoASefazDevolveu() throws Exception {
		Manifesto manifesto = manifesto(24L);
		// Same emission as autorizar, but the job is kept so that its raw return can be inspected.
		EmitirMDFeJob job = new EmitirMDFeJob("MDF-e em transmissão...", new AssinadorMDFe(), manifesto,
				ManifestoEletronicoViewModel.getConfiguracoesMDFe(manifesto), new ConstrutorMdfe().getEnviMDFe(manifesto).getMDFe());
		assertOk(job.run(new NullProgressMonitor()));

		// The protocol comes from the receipt query response, not from the reception response.
		TProtMDFe.InfProt protocolo = job.getRetorno().getRetornoConsRecibo().getProtMDFe().getInfProt();
		assertEquals("SEFAZ-LOCAL-1.0", protocolo.getVerAplic());
		// The protocol carries digVal as raw bytes; it is Base64-encoded so it can be compared
		// with the DigestValue text inside the signed XML that was actually sent.
		assertEquals(valor(ler(job.getRetorno().getEnviMDFe().getConteudoXml()), "//*[local-name()='DigestValue']"),
				Base64.getEncoder().encodeToString(protocolo.getDigVal()));
	}

	/**
	 * Asserts only that the job ran OK, not the cStat, because callers expect different codes: one
	 * expects success and one expects the refusal after closing.
	 */
	private static EventoCancelamentoMDFeJob cancelar(Manifesto manifesto) throws Exception {
		// The cancellation event takes its protocol number from the manifest, so autorizar must
		// have stored it first.
		EventoCancelamentoMDFeJob job = new EventoCancelamentoMDFeJob("Cancelamento de Manifesto", ManifestoEletronicoViewModel.getConfiguracoesMDFe(manifesto),
				ConstrutorMdfe.getTEventoCancelamento(manifesto, "Viagem cancelada pelo contratante"), manifesto.getDataEmissao());
		assertOk(job.run(new NullProgressMonitor()));
		return job;
	}

	/** Sends the manifest as the emission screen does and keeps its protocol number on it. */
	private static Manifesto autorizar(long numero) throws Exception {
		Manifesto manifesto = manifesto(numero);
		EmitirMDFeJob job = new EmitirMDFeJob("MDF-e em transmissão...", new AssinadorMDFe(), manifesto,
				ManifestoEletronicoViewModel.getConfiguracoesMDFe(manifesto), new ConstrutorMdfe().getEnviMDFe(manifesto).getMDFe());
		assertOk(job.run(new NullProgressMonitor()));
		// The reception must answer cStat 100, with xMotivo as the message when it does not.
		assertEquals(job.getRetorno().getRetornoRecepcao().getXMotivo(), "100", job.getRetorno().getRetornoRecepcao().getCStat());
		TProtMDFe protocolo = job.getRetorno().getRetornoConsRecibo().getProtMDFe();
		// The protocol must refer to the same key that manifesto() computed.
		assertEquals(manifesto.getNumeroChaveAcesso(), protocolo.getInfProt().getChMDFe());
		// The protocol number must be exactly fifteen digits; the actual value is the failure
		// message.
		assertTrue(protocolo.getInfProt().getNProt(), protocolo.getInfProt().getNProt().matches("\\d{15}"));
		// Stored so that the later event builders, which read only the manifest, can include it.
		manifesto.setNumeroProtocolo(protocolo.getInfProt().getNProt());
		return manifesto;
	}

	private static void assertOk(IStatus status) {
		// When the status carries no exception, only its toString appears in the message.
		assertTrue(status.toString() + (status.getException() == null ? "" : " " + status.getException()), status.isOK());
	}

	/**
	 * A road manifest of the company from Curitiba to Londrina carrying one NF-e, with its key made as the
	 * manifest screen makes it when saving.
	 */
	static Manifesto manifesto(long numero) {
		// Every call builds a new, unsaved object graph, so numbers can be reused without touching
		// the database.
		Manifesto manifesto = new Manifesto();
		manifesto.setEmitente(ProgramaTeste.emitente);
		manifesto.setAmbiente(AmbienteManifestoEnum.HOMOLOGACAO);
		manifesto.setTipoEmissor(EmissorManifestoEnum.CARGA_PROPRIA);
		manifesto.setTipoEmissao(TipoEmissaoManifestoEnum.NORMAL);
		manifesto.setModalidadeTransporte(ModalidadeManifestoEnum.RODOVIARIO);
		manifesto.setSerie(1);
		manifesto.setNumero(numero);
		manifesto.setDataEmissao(new Date());
		manifesto.setVersaoProcessamento("1.0.0");
		// Loading and unloading are in the same state because both municipalities are in Paraná.
		manifesto.setUfCarregamento(ProgramaTeste.parana);
		manifesto.setUfDescarregamento(ProgramaTeste.parana);
		MunicipioCarregamento carregamento = new MunicipioCarregamento();
		carregamento.setMunicipio(ProgramaTeste.curitiba);
		// The link is set in both directions: the child points to the manifest and the manifest's
		// list holds the child.
		carregamento.setManifesto(manifesto);
		manifesto.getMunicipioCarregamento().add(carregamento);

		// The unloading part is a chain nota → descarregamento → documentos → manifesto, each link
		// set from both ends.
		DocumentoFiscalManifesto nota = new DocumentoFiscalManifesto();
		nota.setTipoDocumento(TipoDocumentoEnum.NFE);
		nota.setChaveAcesso("41240311222333000181550010000012341000012345");
		MunicipioDescarregamento descarregamento = new MunicipioDescarregamento();
		descarregamento.setMunicipio(ProgramaTeste.londrina);
		descarregamento.getDocumentoFiscalManifesto().add(nota);
		nota.setMunicipioDescarregamento(descarregamento);
		DocumentosFiscais documentos = new DocumentosFiscais();
		documentos.getMunicipioDescarregamento().add(descarregamento);
		descarregamento.setDocumentosFiscais(documentos);
		documentos.setManifesto(manifesto);
		manifesto.setDocumentosFiscais(documentos);
		// The counts must agree with the documents attached: one NF-e, no CT-e and no MDF-e, which
		// the XML test reads back as qNFe 1.
		manifesto.setQuantidadeCTe(BigDecimal.ZERO);
		manifesto.setQuantidadeMDFe(BigDecimal.ZERO);
		manifesto.setQuantidadeNFe(BigDecimal.ONE);
		manifesto.setValorCarga(new BigDecimal("1000.00"));
		manifesto.setQuantidadeCarga(new BigDecimal("350"));
		manifesto.setUnidadeMedida(UnidadeMedidaEnum.KG);
		// getProdutoPredominante and getInformacaoLotacao are used without being created here, so
		// the Manifesto must already hold these objects.
		manifesto.getProdutoPredominante().setDescricaoProduto("Moveis");
		manifesto.getInformacaoLotacao().setCepLocalCarregamento("80010000");
		manifesto.getInformacaoLotacao().setCepLocalDescarregamento("86010000");

		VeiculoCte caminhao = new VeiculoCte();
		caminhao.setId(1L);
		caminhao.setPlaca("ABC-1D23");
		caminhao.setRenavam("12345678901");
		caminhao.setTara("8000");
		caminhao.setCapacidadeKg("15000");
		caminhao.setMunicipio(ProgramaTeste.curitiba);
		Motorista motorista = new Motorista();
		motorista.setNome("Joao Motorista");
		// This CPF is the one the XML test expects under condutor.
		motorista.setCpf("12345678909");
		ModalRodoviarioMDFe rodoviario = new ModalRodoviarioMDFe();
		rodoviario.setVeiculoTracao(caminhao);
		rodoviario.getCondutor().add(motorista);
		rodoviario.setManifesto(manifesto);
		manifesto.setModalRodoviario(rodoviario);

		// as ManifestoEletronicoViewModel.salvarRegistro
		ManifestoEletronicoViewModel viewModel = new ManifestoEletronicoViewModel();
		// The view model computes the key from the manifest set here, so the manifest must be
		// fully filled in before this call.
		viewModel.setManifesto(manifesto);
		// The check digit is computed from the key without it and then appended, and
		// getChaveAcessoSemDV must give the same string on both calls; the random code is
		// generated last.
		manifesto.setDigitoVerificadorChave(viewModel.gerarDigitoVerificadorChaveAcesso(viewModel.getChaveAcessoSemDV()));
		manifesto.setNumeroChaveAcesso(viewModel.getChaveAcessoSemDV() + manifesto.getDigitoVerificadorChave());
		manifesto.setCodigoMDFe(viewModel.gerarCodigoRandomicoManifesto(manifesto));
		return manifesto;
	}

	/**
	 * Parsing is namespace-aware and the string is encoded as UTF-8, so the declared namespaces
	 * and any accented text come through intact.
	 */
	static Document ler(String xml) throws Exception {
		DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
		fabrica.setNamespaceAware(true);
		return fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	static String valor(Document documento, String caminho) throws Exception {
		// evaluate returns the string value of the first match, or an empty string when nothing
		// matches; the paths use local-name() so that prefixes do not matter.
		return XPathFactory.newInstance().newXPath().evaluate(caminho, documento);
	}
}
