/*
 * Unit checks of SPED Fiscal record classes, each built from a minimal document or item, covering
 * validation, values and formatted fields. Most run without the database. The last test starts and
 * stops the environment itself, because its C170 reads the logged-in company's regime.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.velvonor.ecf.ProgramaTeste;
import br.com.velvonor.ecf.aplicacao.sped.GroupItemDocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.CstIcmsCteEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ConhecimentoTransporteDocumentoRef;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ItemDocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

public class RegistrosSpedFiscalTest {

	@Test
	public void c100DeDocumentoComChaveNaoAcusaFaltaDeChave() {
		DocumentoFiscal doc = new DocumentoFiscal();
		doc.setChaveAcesso("35240112345678000199550010000001231000001234");
		// With only the access key set, validate must return no errors.
		assertTrue(new RegistroC100(doc).validate().isEmpty());
	}

	@Test
	public void c590InformaOValorDoGrupoENaoODoDocumento() {
		DocumentoFiscal doc = new DocumentoFiscal();
		doc.setValorTotalDocumento(new BigDecimal("100"));
		ItemDocumentoFiscal item = new ItemDocumentoFiscal();
		item.setDocumentoFiscal(doc);
		item.setValorTotalProduto(new BigDecimal("60"));
		// The group total comes from the single item, so C590 must report 60 and not the
		// document's 100. compareTo ignores scale.
		RegistroC590 c590 = new RegistroC590(GroupItemDocumentoFiscal.totalizarItens(Arrays.asList(item)), item);
		assertEquals(0, new BigDecimal("60").compareTo(c590.getValorOperacao()));
	}

	@Test
	public void d190ComCst20InformaAReducaoDaBase() {
		DocumentoFiscal doc = new DocumentoFiscal();
		doc.setCte(new ConhecimentoTransporteDocumentoRef());
		doc.getCte().setCstIcms(CstIcmsCteEnum.ICMS_20);
		doc.getCte().setPercRedBcIcms(new BigDecimal("40"));
		RegistroD190 d190 = new RegistroD190(doc);
		// The limit -1 keeps empty trailing fields, and the leading pipe gives an empty first
		// piece. Index 8 is then the base-reduction field, formatted with two decimals as the
		// record formats it.
		assertEquals(d190.formatarValorDuasCasas(new BigDecimal("40")), d190.getLinha().split("\\|", -1)[8]);
	}

	@Test
	public void c170DeItemEmLitrosNaoInformaBaseNemAliquotaDeCofins() {
		// a nota de saída: its taxes are shown; the item is sold in litres, so as for PIS there is no COFINS base nor rate
		NotaFiscal nota = new NotaFiscal();
		nota.getNotaFiscalId().setTipoFaturamento(1);
		Produto produto = new Produto();
		produto.setUnidadeComercial("LT");
		ItemNotaFiscal item = new ItemNotaFiscal();
		item.setNotaFiscal(nota);
		item.setProduto(produto);
		item.setValorTotal(new BigDecimal("80"));
		item.setAliquotaCofins(new BigDecimal("7.6"));
		// The item is in litres with a COFINS rate of 7.6 and a value of 80. The test expects both
		// bases and the COFINS rate to be null.
		RegistroC170 c170 = new RegistroC170(item, 1, "LT", null);
		assertNull(c170.getBaseCalculoPis());
		assertNull(c170.getBaseCalculoCofins());
		assertNull(c170.getAliquotaCofinsPercentual());
	}

	@Test
	public void c170DeDocumentoSemDireitoACreditoNaoInformaACofins() throws Exception {
		// the company of the test is in the Simples Nacional: no credit, so neither PIS nor COFINS of the item is informed
		ProgramaTeste.iniciar();
		try {
			ItemDocumentoFiscal item = new ItemDocumentoFiscal();
			item.setValorPis(new BigDecimal("1.65"));
			item.setValorCofins(new BigDecimal("7.60"));
			RegistroC170 c170 = new RegistroC170(item, "UN", null);
			assertNull(c170.getValorPis());
			assertNull(c170.getValorCofins());
		} finally {
			ProgramaTeste.sair();
		}
	}
}
