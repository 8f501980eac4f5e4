/*
 * Runs the CT-e path end to end on the environment ProgramaTeste starts for the class.
 * conhecimento builds a Cte for a given number with its access key, and ConstrutorCte turns it
 * into the XML that the first test inspects through ler and valor. The second test sends it with
 * EmitirCteJob and cancels it twice with CancelarCteJob. Both jobs run synchronously through run
 * with a NullProgressMonitor, and their results are read from the job afterwards. The
 * authorisation's protocol number is copied into the Cte before the cancellation is built from it.
 */
package br.com.velvonor.ecf.telas.jobs.cte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import br.com.velvonor.ecf.ProgramaTeste;
import br.com.velvonor.ecf.aplicacao.cte.AssinadorCte;
import br.com.velvonor.ecf.aplicacao.cte.ConstrutorCte;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.XMLHelper;
import br.com.velvonor.ecf.aplicacao.nfe.ConstrutorJaxbAbstract;
import br.com.velvonor.ecf.aplicacao.viewmodel.cte.ConhecimentoTransporteViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.NotaFiscalCte;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoTomadorCteEnum;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TProtCTe;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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
 * The CT-e jobs as the emission and cancellation screens run them, against the SEFAZ stand-in: the document
 * built by ConstrutorCte, signed and sent gzipped, its authorisation queried by access key, then the
 * cancellation event. Each test uses its own CT-e number.
 */
public class ConhecimentoTransporteTest {

	@BeforeClass
	public static void iniciar() throws Exception {
		ProgramaTeste.iniciar();
	}

	@AfterClass
	public static void sair() throws Exception {
		ProgramaTeste.sair();
	}

	@Test
	public void xmlDoConhecimento() throws Exception {
		Cte cte = conhecimento(11L);
		Document documento = ler(XMLHelper.getXMLtoString(new ConstrutorCte().getCTe(cte)));

		// The root must be in the CT-e namespace, which ler can report only because its parser is
		// namespace-aware.
		assertEquals("http://www.portalfiscal.inf.br/cte", documento.getDocumentElement().getNamespaceURI());
		// Paths match elements by local-name() because the XPath has no namespace context; the
		// infCte Id is the access key prefixed with CTe.
		assertEquals("CTe" + cte.getChaveAcesso(), valor(documento, "/*/*[local-name()='infCte']/@Id"));
		assertEquals("41", valor(documento, "//*[local-name()='ide']/*[local-name()='cUF']"));
		assertEquals("57", valor(documento, "//*[local-name()='ide']/*[local-name()='mod']"));
		assertEquals("11", valor(documento, "//*[local-name()='ide']/*[local-name()='nCT']"));
		// cDV must equal the key's character at index 43, the check digit gerarChaveDeAcesso
		// appended to the 43 digits without it.
		assertEquals(cte.getChaveAcesso().substring(43), valor(documento, "//*[local-name()='ide']/*[local-name()='cDV']"));
		assertEquals("4106902", valor(documento, "//*[local-name()='ide']/*[local-name()='cMunIni']"));
		assertEquals("4113700", valor(documento, "//*[local-name()='ide']/*[local-name()='cMunFim']"));
		assertEquals(ProgramaTeste.CNPJ, valor(documento, "//*[local-name()='emit']/*[local-name()='CNPJ']"));
		assertEquals("11222333000181", valor(documento, "//*[local-name()='rem']/*[local-name()='CNPJ']"));
		assertEquals("150.00", valor(documento, "//*[local-name()='vPrest']/*[local-name()='vTPrest']"));
		// The value set in conhecimento, which is the 12.00 rate on the 150.00 base: 150.00 × 0.12
		// = 18.00.
		assertEquals("18.00", valor(documento, "//*[local-name()='ICMS00']/*[local-name()='vICMS']"));
		assertEquals("Maria Aparecida dos", valor(documento, "//*[local-name()='compl']/*[local-name()='xEmi']"));
		assertEquals("12345678", valor(documento, "//*[local-name()='rodo']/*[local-name()='RNTRC']"));
		// The one NF-e attached in conhecimento appears under its access key.
		assertEquals(cte.getNotasFiscais().get(0).getChaveAcesso(), valor(documento, "//*[local-name()='infNFe']/*[local-name()='chave']"));
	}

	@Test
	public void autorizadoECancelado() throws Exception {
		Cte cte = conhecimento(12L);
		CTeWebServiceManager.CTeConfig configuracoes = ConhecimentoTransporteViewModel.getConfiguracoesCTe(cte);
		// Compression is switched on in the configuration so the emission is sent gzipped.
		configuracoes.setZiparXml(true);
		EmitirCteJob emissao = new EmitirCteJob("CT-e em transmissão...", new AssinadorCte(), configuracoes, new ConstrutorCte().getCTe(cte), cte);

		// run is called directly, not scheduled, so the job finishes on the test thread before the
		// status is checked.
		IStatus status = emissao.run(new NullProgressMonitor());

		assertTrue(status.toString(), status.isOK());
		EmitirCteJob.RetornoCTe retorno = emissao.getRetorno();
		// On a cStat other than 100, the failure message is the reception's xMotivo.
		assertEquals(retorno.getRetornoRecepcao().getXMotivo(), "100", retorno.getRetornoRecepcao().getCStat());
		assertNotNull("consulta da autorização", retorno.getRetornoConsRecibo());
		// The protocol is picked out of the receipt query's answer for this Cte and must carry
		// cStat 100 and a 15-digit protocol number.
		TProtCTe protocolo = cte.buscaProtocolo(retorno.getRetornoConsRecibo());
		assertEquals("100", protocolo.getInfProt().getCStat());
		assertTrue(protocolo.getInfProt().getNProt(), protocolo.getInfProt().getNProt().matches("\\d{15}"));
		// The number is stored on the Cte before cancelar builds the cancellation event from it.
		cte.setNumeroProtocolo(protocolo.getInfProt().getNProt());

		// The first cancellation must come back with cStat 135 in the event's answer.
		assertEquals("135", cancelar(cte).getRetorno().getInfEvento().getCStat());
		// once only
		assertEquals("218", cancelar(cte).getRetorno().getInfEvento().getCStat());
	}

	/**
	 * Builds a new job on every call from the Cte's configuration and a cancellation event with a
	 * fixed reason, runs it synchronously and fails the test on a status that is not OK. The
	 * caller reads the event's answer from the returned job.
	 */
	private static CancelarCteJob cancelar(Cte cte) throws Exception {
		CancelarCteJob job = new CancelarCteJob("Cancelar Conhecimento de Transporte", new AssinadorCte(),
				ConhecimentoTransporteViewModel.getConfiguracoesCTe(cte), ConstrutorCte.getTEventoCancelamento("Valor do frete informado errado", cte));
		IStatus status = job.run(new NullProgressMonitor());
		assertTrue(status.toString(), status.isOK());
		return job;
	}

	/** A CT-e of the company from Curitiba to Londrina for the sender, who pays it, with the NF-e it carries. */
	static Cte conhecimento(long numero) {
		Cte cte = new Cte();
		CFOP cfop = new CFOP();
		cfop.setCodigo("5353");
		cte.setCfop(cfop);
		cte.setNatureza("Prestação de serviço de transporte");
		cte.setSerie(1);
		cte.setNumero(numero);
		cte.setDataEmissao(new Date());
		cte.setUsuario(UsuarioHelper.getUsuarioLogado());
		cte.setEmitente(ProgramaTeste.emitente);
		cte.setMunicipioEnvio(ProgramaTeste.curitiba);
		cte.setMunicipioInicio(ProgramaTeste.curitiba);
		cte.setMunicipioTermino(ProgramaTeste.londrina);
		cte.setTipoTomador(TipoTomadorCteEnum.REMETENTE);
		cte.setRemetente(ProgramaTeste.pessoa("11222333000181", "Moveis Curitiba Ltda", ProgramaTeste.curitiba));
		cte.setDestinatario(ProgramaTeste.pessoa("44555666000172", "Lojas Londrina Ltda", ProgramaTeste.londrina));
		cte.setRazaoSocialDestinatario("Lojas Londrina Ltda");
		cte.setValorPrestacaoServico(new BigDecimal("150.00"));
		cte.setValorRecebido(new BigDecimal("150.00"));
		cte.setValorBcIcms(new BigDecimal("150.00"));
		cte.setAliquotaIcms(new BigDecimal("12.00"));
		cte.setValorIcms(new BigDecimal("18.00"));
		cte.setValorCarga(new BigDecimal("1000.00"));
		cte.setProdutoPredominante("Moveis");
		cte.getModalRodoviario().setRntrc("12345678");
		NotaFiscalCte nota = new NotaFiscalCte();
		// A fixed 44-digit NF-e key; the XML test only checks that it is copied into infNFe/chave.
		nota.setChaveAcesso("41240311222333000181550010000012341000012345");
		nota.setCte(cte);
		cte.setNotasFiscais(Arrays.asList(nota));
		// The key is computed last, once the Cte is filled, and gerarChaveDeAcesso adds the check
		// digit to the key without it.
		cte.setChaveAcesso(ConstrutorJaxbAbstract.gerarChaveDeAcesso(cte.getChaveAcessoSemDV()));
		return cte;
	}

	static Document ler(String xml) throws Exception {
		DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for the namespace check in xmlDoConhecimento; the string
		// is parsed from its UTF-8 bytes.
		fabrica.setNamespaceAware(true);
		return fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Evaluates the path as a string, so a path that matches nothing gives an empty string and the
	 * equality check fails on it rather than throwing.
	 */
	static String valor(Document documento, String caminho) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(caminho, documento);
	}
}
