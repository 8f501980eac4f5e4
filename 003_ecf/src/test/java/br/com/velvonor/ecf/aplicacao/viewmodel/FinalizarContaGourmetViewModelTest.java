package br.com.velvonor.ecf.aplicacao.viewmodel;

import static org.junit.Assert.assertEquals;

import br.com.velvonor.ecf.ProgramaTeste;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A payment with a surcharge, removed again in FinalizarContaGourmetDialog: the surcharge is taken back from the items.
 */
public class FinalizarContaGourmetViewModelTest {

	@BeforeClass
	public static void iniciar() throws Exception {
		ProgramaTeste.iniciar();
	}

	@AfterClass
	public static void sair() throws Exception {
		ProgramaTeste.sair();
	}

	@Test
	public void acrescimoDoPagamentoRemovidoSaiDeTodosOsItens() {
		ItemContaGourmet item150 = new ItemContaGourmet();
		item150.setValorTotal(new BigDecimal("150.00"));
		ItemContaGourmet item50 = new ItemContaGourmet();
		item50.setValorTotal(new BigDecimal("50.00"));
		ContaGourmet conta = new ContaGourmet();
		// as FinalizarContaGourmetDialog opens with the items picked
		FinalizarContaGourmetViewModel viewModel = new FinalizarContaGourmetViewModel(conta);
		viewModel.setItensSelecionados(Arrays.asList(item150, item50));
		// The return value is unused; the call is made as the dialog makes it on opening, before
		// any juros is launched.
		viewModel.getProdutosAtivos();

		// The 10.00 is spread by each item's share of the 200.00 total: 150/200 × 10 = 7.50 and
		// 50/200 × 10 = 2.50.
		viewModel.lancarJuros(new BigDecimal("10.00"));
		// compareTo is used instead of equals, so the scale the split gives does not matter.
		assertEquals(0, new BigDecimal("7.50").compareTo(item150.getJuros()));
		assertEquals(0, new BigDecimal("2.50").compareTo(item50.getJuros()));

		// Removal is launched as the negative of the same value. It must take back exactly what
		// was spread, leaving zero on every item and on the conta.
		viewModel.lancarJuros(new BigDecimal("-10.00"));
		assertEquals(0, BigDecimal.ZERO.compareTo(item150.getJuros()));
		assertEquals(0, BigDecimal.ZERO.compareTo(item50.getJuros()));
		assertEquals(0, BigDecimal.ZERO.compareTo(conta.getJuros()));
	}
}
