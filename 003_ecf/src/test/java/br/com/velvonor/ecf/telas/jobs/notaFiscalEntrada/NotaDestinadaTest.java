/*
 * Authorises an NF-e from a supplier to the logged company, then runs ImportarNotaDestinadaJob,
 * which downloads the notes addressed to the company and saves them. autorizarNotaDoFornecedor
 * makes a certificate for FORNECEDOR and builds the note from interface proxies made by fake. It
 * sends the note through an emitter taken from the Bootstrap factory and then queries the lote
 * with the receipt it got back. The proxies read their maps on every call, so values added after a
 * proxy is made, such as the receipt, are still seen. All tests share the ProgramaTeste
 * environment opened once for the class, and the last test restores the logged company it
 * replaces.
 */
package br.com.velvonor.ecf.telas.jobs.notaFiscalEntrada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.ProgramaTeste;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.nfe.EntradaSaidaEnum;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.notaDestinada.NotaDestinada;
import br.com.velvonor.ecf.dominio.modelo.notaDestinada.StatusNotaDestinadaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.FormaPagamentoDocumentoFiscalEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.IdentificacaoContribuicaoICMSEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.RegimeTributarioEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoEmissaoEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoPessoaDocumentoFiscalEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstIcmsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstIpiEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstPisCofinsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.FinalidadeNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.FormatoDanfeEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.IndicadorIntermediadorNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.IndicadorPresencaNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.OrigemMercadoriaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.TipoFreteNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.MotivoDesoneracaoIcmsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoEmissaoNfeEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoFaturamentoNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.helpers.ConstrutorJaxbHelper;
import br.com.velvonor.emissordoc.aplicacao.interfaces.ICertificadoDigitalDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IEstadoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IMunicipioDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IPaisPessoaDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IPessoaDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.ConstrutorAplicativoNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.ICfop;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IFormaPagamentoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IProdutoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IItemNotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.ILoteNfe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.INotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoLoteNota;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The download of the NF-e addressed to the company (DF-e distribution) and the ciência da operação it sends
 * for each, as the screen of notas destinadas runs them against the SEFAZ stand-in. A supplier's NF-e to the
 * company is first authorised through the emitter service (005), as the supplier's own program would.
 */
public class NotaDestinadaTest {

	/**
	 * This CNPJ is used as the certificate subject, the issuer of the NF-e, part of its key, and
	 * the value that the download must report in getCpfCnpj.
	 */
	private static final String FORNECEDOR = "12345678000195";

	@BeforeClass
	public static void iniciar() throws Exception {
		ProgramaTeste.iniciar();
	}

	@AfterClass
	public static void sair() throws Exception {
		ProgramaTeste.sair();
	}

	@Test
	public void destinadasBaixadasEManifestadas() throws Exception {
		// Number 3001 is authorised first so that there is exactly one document addressed to the
		// company to download.
		INotaFiscal nota = autorizarNotaDoFornecedor(3001L);

		ImportarNotaDestinadaJob job = new ImportarNotaDestinadaJob("Importando notas destinadas");
		// run is called directly, with no scheduling, so the lists and counters on the job are
		// ready as soon as it returns.
		IStatus status = job.run(new NullProgressMonitor());

		assertTrue(status.toString(), status.isOK());
		assertEquals(1, job.getNotasDestinadas().size());
		NotaDestinada destinada = job.getNotasDestinadas().get(0);
		assertEquals(nota.getChaveAcesso(), destinada.getChaveAcesso());
		assertEquals(FORNECEDOR, destinada.getCpfCnpj());
		assertEquals(Long.valueOf(3001L), destinada.getNumero());
		// compareTo ignores scale, so 20 and 20.00 both pass.
		assertEquals(0, new BigDecimal("20.00").compareTo(destinada.getValor()));
		// The type follows TipoFaturamentoNotaEnum.SAIDA, which notaFiscal gives the supplier's
		// sale.
		assertEquals(EntradaSaidaEnum.SAIDA, destinada.getTipoOperacao());
		// The NSU is fifteen digits, zero-padded; this first download gets 1.
		assertEquals("000000000000001", destinada.getNsu());
		// listed among the notes not yet entered
		assertEquals(StatusNotaDestinadaEnum.NAO_LANCADA, destinada.getStatus());

		// One note was saved, the one just downloaded.
		assertEquals(1, job.getQuantidadeSalva());

		// the ciência released the whole NF-e to the company: the next download (from the NSU saved) brings it,
		// already stored
		job.run(new NullProgressMonitor());
		// The same job instance runs again and continues from the NSU saved on the first run, so
		// it gets the next NSU and saves nothing new.
		assertEquals(1, job.getNotasDestinadas().size());
		assertEquals(nota.getChaveAcesso(), job.getNotasDestinadas().get(0).getChaveAcesso());
		assertEquals("000000000000002", job.getNotasDestinadas().get(0).getNsu());
		assertEquals(0, job.getQuantidadeSalva());
	}

	@Test
	public void canceladoNaConversao() throws Exception {
		// A number of its own gives this test a separate note to download.
		autorizarNotaDoFornecedor(3002L);
		// the user cancels once the download is done and the notes are being converted
		NullProgressMonitor monitor = new NullProgressMonitor() {
			@Override
			public void subTask(String nome) {
				// The cancel is set only when the conversion subtask starts, after the download
				// has finished.
				if (nome.startsWith("Transformando")) {
					setCanceled(true);
				}
			}
		};

		ImportarNotaDestinadaJob job = new ImportarNotaDestinadaJob("Importando notas destinadas");

		// The job reports the cancellation as a CANCEL status rather than as an error.
		assertEquals(IStatus.CANCEL, job.run(monitor).getSeverity());
		// Nothing is saved once the job has been cancelled during conversion.
		assertEquals(0, job.getQuantidadeSalva());
	}

	@Test
	public void aEmpresaLogadaReconheceOProprioCadastro() {
		// the company as it logged in, read by another of the program's EntityManagers (one per thread, cleared at each commit)
		Empresa empresa = EmpresaHelper.getEmpresaLogada();
		// A separate EntityManager from the same factory loads its own instance of the company,
		// not the one the logged session holds.
		EntityManager outro = ProgramaTeste.entityManager.getEntityManagerFactory().createEntityManager();
		try {
			// The copy becomes the logged company, so the assertion compares entities read through
			// different EntityManagers.
			EmpresaHelper.init(outro.find(Empresa.class, empresa.getId()));
			// the recipient of an NF-e to the company, as the purchase import looks it up and compares it
			// (ConstrutorNfeImportada.setDestinatario, NotaFiscalEntradaViewModel.validarImportacao)
			assertEquals(EmpresaHelper.getEmpresaLogada().getCliFor(), new ClienteFornecedorService().getClienteFornecedorEmpresaLogada(ProgramaTeste.CNPJ));
		} finally {
			// The original company is restored, even when the assertion fails, and the extra
			// EntityManager is closed so that later tests see the logged company as before.
			EmpresaHelper.init(empresa);
			outro.close();
		}
	}

	/** The supplier's emitter sends the NF-e and asks for the lote's protocol. */
	private static INotaFiscal autorizarNotaDoFornecedor(long numero) throws Exception {
		// The configuration reads the certificate both as bytes and by path, so the same bytes are
		// also written to a temporary file, which is deleted when the JVM exits.
		byte[] certificado = ProgramaTeste.criarCertificado(FORNECEDOR);
		File arquivo = File.createTempFile("fornecedor", ".p12");
		arquivo.deleteOnExit();
		Files.write(arquivo.toPath(), certificado);
		ICertificadoDigitalDocumentoFiscal certificadoDigital = fake(ICertificadoDigitalDocumentoFiscal.class, "getBytes", certificado,
				"getSenha", ProgramaTeste.SENHA, "getPath", arquivo.getPath());
		// dados and lote start empty; notaFiscal fills them, and the recibo is added to lote after
		// sending.
		Map<String, Object> dados = new HashMap<>();
		Map<String, Object> lote = new HashMap<>();
		INotaFiscal nota = notaFiscal(numero, dados, lote);
		// The emitter is assembled the way the program assembles it, from the builder factory that
		// Bootstrap exposes.
		ConstrutorAplicativoNFe construtor = Bootstrap.getEmissorDocumentosFiscaisBuilderFactoryInterface().criarConstrutorAplicativoNFe();
		construtor.setConfiguracoes(AmbienteEnum.HOMOLOGACAO, certificadoDigital, RegimeTributarioEnum.SIMPLES_NACIONAL, TipoEmissaoEnum.NORMAL,
				"1.0.0", estado(), false, null);
		AplicativoExecutavelNFe emissor = construtor.construirAplicativo();
		// Sending must return 103, and the recibo in that answer is what the lote is queried with.
		IRetornoLoteNota recebimento = emissor.enviarNotaFiscal(nota);
		assertEquals("103", recebimento.getCodigoRetorno());
		// From here on, the proxied ILoteNfe answers getNumeroRecibo with this receipt, because
		// its handler reads the lote map on every call.
		lote.put("getNumeroRecibo", recebimento.getNumeroRecibo());
		// The lote query must return 100 for the note.
		assertEquals("100", emissor.consultaStatusLoteNf(nota).getCodigoRetorno());
		return nota;
	}

	/**
	 * Each call builds new proxies for Paraná in Brazil, with the IBGE and BACEN codes given.
	 */
	private static IEstadoDocumentoFiscal estado() {
		IPaisPessoaDocumentoFiscal brasil = fake(IPaisPessoaDocumentoFiscal.class, "getNome", "Brasil", "getCodigoBacen", 1058L);
		return fake(IEstadoDocumentoFiscal.class, "getSigla", "PR", "getCodigoIbge", 41L, "getPais", brasil);
	}

	/**
	 * Both parties share the same address in Curitiba and differ only in CNPJ and name.
	 */
	private static IPessoaDocumentoFiscal pessoa(String cnpj, String nome) {
		IMunicipioDocumentoFiscal curitiba = fake(IMunicipioDocumentoFiscal.class, "getNome", "Curitiba", "getCodigoIbge", 4106902L,
				"getEstado", estado());
		return fake(IPessoaDocumentoFiscal.class, "getCpfCnpj", cnpj, "getRazaoSocial", nome, "getNomeFantasia", nome, "getTipoPessoa",
				TipoPessoaDocumentoFiscalEnum.PESSOA_JURIDICA, "getIdentificacaoContribuicaoICMS", IdentificacaoContribuicaoICMSEnum.CONTRIBUINTE,
				"getInscricaoEstadual", "9012345678", "getEndereco", "Rua das Flores", "getNumero", "100", "getBairro", "Centro", "getCep",
				"80010000", "getMunicipio", curitiba, "getPais", estado().getPais());
	}

	/** A sale of 20.00 from the supplier to the company, answering from the maps given. */
	private static INotaFiscal notaFiscal(long numero, Map<String, Object> dados, Map<String, Object> lote) {
		// Key without the check digit: "41", the two-digit year and month of now (%<tm reuses the
		// same Date), FORNECEDOR, "55001", the number padded to nine digits (3001 becomes
		// 000003001), "1" and the same code that getCodigoNf returns.
		String semDv = "41" + String.format("%ty%<tm", new Date()) + FORNECEDOR + "55001" + String.format("%09d", numero) + "1" + "12345678";
		// The note proxy is made over the still-empty dados map, because the item built below must
		// point back to it; the map is filled at the end.
		INotaFiscal nota = fake(INotaFiscal.class, dados);
		IProdutoDocumentoFiscal produto = fake(IProdutoDocumentoFiscal.class, "getCodigoProduto", "10", "getNcm", "94036000",
				"getUnidadeComercial", "UN", "getOrigemMercadoria", OrigemMercadoriaEnum.NACIONAL, "getCodigoEanComercial", "SEM GTIN");
		IItemNotaFiscal item = fake(IItemNotaFiscal.class, "getPosicaoItem", 1, "getProduto", produto, "getDescricaoProduto", "Cadeira",
				"getCfop", fake(ICfop.class, "getCodigo", "5102", "getDescricao", "Venda de mercadoria"), "getQuantidade", new BigDecimal("2"),
				"getValorUnitario", new BigDecimal("10"), "getValorTotal", new BigDecimal("20.00"), "getCodigoCstIcms", CstIcmsEnum.CSOSN_102,
				"getCodigoCstPis", CstPisCofinsEnum.CST_49, "getCodigoCstCofins", CstPisCofinsEnum.CST_49, "getCodigoCstIpi", CstIpiEnum.CST_99,
				"getMotivoDesoneracaoIcms", MotivoDesoneracaoIcmsEnum.SEM_DESONERACAO, "getNotaFiscal", nota, "getDocumentoFiscal", nota);
		IFormaPagamentoDocumentoFiscal dinheiro = fake(IFormaPagamentoDocumentoFiscal.class, "getFormaPagamento",
				FormaPagamentoDocumentoFiscalEnum.DINHEIRO, "getValor", new BigDecimal("20.00"), "getValorPago", new BigDecimal("20.00"));
		// The lote lists this same note and gives the environment as the string "2".
		lote.putAll(valores("getNumeroLote", numero, "getNotasFiscais", Arrays.asList(nota), "getAmbiente", "2"));
		// getChaveAcesso and getNumeroChaveAcesso both return the key with its check digit
		// appended by gerarChaveDeAcesso.
		dados.putAll(valores("getSerie", 1, "getNumero", numero, "getCodigoNf", 12345678L, "getDataEmissao", new Date(), "getChaveAcessoSemDV",
				semDv, "getNumeroChaveAcesso", ConstrutorJaxbHelper.gerarChaveDeAcesso(semDv), "getChaveAcesso",
				ConstrutorJaxbHelper.gerarChaveDeAcesso(semDv), "getModelo", "55", "getTipoAmbiente", AmbienteEnum.HOMOLOGACAO, "getEmitente",
				pessoa(FORNECEDOR, "Moveis Fornecedor Ltda"), "getDestinatario", pessoa(ProgramaTeste.CNPJ, "Transportes Teste Ltda"),
				"getDescricaoNatureza", "Venda de mercadoria", "getTipoFaturamentoNota", TipoFaturamentoNotaEnum.SAIDA, "getFormatoDanfe",
				FormatoDanfeEnum.RETRATO, "getTipoEmissaoNota", TipoEmissaoNfeEnum.NORMAL, "getTipoEmissao", "1", "getFinalidadeNota",
				FinalidadeNotaEnum.NORMAL, "getIndicadorPresenca", IndicadorPresencaNotaEnum.OPERACAO_PRESENCIAL, "getIndicadorIntermediador",
				IndicadorIntermediadorNotaEnum.OPERACAO_SEM_INTERMEDIADOR, "getTipoFrete", TipoFreteNotaEnum.SEM_OCORRENCIA,
				"getItensNotaFiscal", Arrays.asList(item), "getFormasPagamentos", Arrays.asList(dinheiro), "getValorTotalProdutos",
				new BigDecimal("20.00"), "getValorTotalNota", new BigDecimal("20.00"), "getLote", fake(ILoteNfe.class, lote)));
		return nota;
	}

	/**
	 * Reads name/value pairs: every even index must be a String, and an odd count throws
	 * ArrayIndexOutOfBoundsException on the last pares[i + 1]; when a name repeats, the later
	 * value wins.
	 */
	private static Map<String, Object> valores(Object... pares) {
		Map<String, Object> valores = new HashMap<>();
		for (int i = 0; i < pares.length; i += 2) {
			valores.put((String) pares[i], pares[i + 1]);
		}
		return valores;
	}

	private static <T> T fake(Class<T> tipo, Object... pares) {
		return fake(tipo, valores(pares));
	}

	/** The emitter's view of a document: what the map lacks is false, zero, an empty list or null. */
	private static <T> T fake(Class<T> tipo, Map<String, Object> valores) {
		// The map is checked first, so it can override any method, even default methods, hashCode
		// and equals.
		InvocationHandler handler = (proxy, metodo, args) -> {
			if (valores.containsKey(metodo.getName())) {
				return valores.get(metodo.getName());
			}
			// Default methods not in the map run their own body on the proxy, and that body calls
			// back into this handler.
			if (metodo.isDefault()) {
				return InvocationHandler.invokeDefault(proxy, metodo, args);
			}
			// Other methods that return primitives such as int or long must be in the map, because
			// the null returned for them cannot be unboxed.
			Class<?> retorno = metodo.getReturnType();
			// hashCode and equals use identity, so a proxy equals only itself.
			return metodo.getName().equals("hashCode") ? System.identityHashCode(proxy)
					: metodo.getName().equals("equals") ? proxy == args[0]
							: retorno == boolean.class ? false
									: retorno == BigDecimal.class ? BigDecimal.ZERO : List.class.isAssignableFrom(retorno) ? Collections.emptyList() : null;
		};
		// The proxy is defined in the interface's own class loader and implements just that
		// interface.
		return tipo.cast(Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[] { tipo }, handler));
	}
}
