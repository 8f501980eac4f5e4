package br.com.velvonor.ecf.aplicacao.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import br.com.velvonor.ecf.ProgramaTeste;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowMovimentacaoCaixaCommand;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A sangria as SangriaCaixaDialog makes it: the receipt prints the service's movement after the save. A caixa closed as
 * AbrirFecharCaixaDialog closes it: the movement report shows what was informed.
 */
public class MovimentacaoCaixaServiceTest {

	@BeforeClass
	public static void iniciar() throws Exception {
		ProgramaTeste.iniciar();
	}

	@AfterClass
	public static void sair() throws Exception {
		ProgramaTeste.sair();
	}

	@Test
	public void comprovanteDaSangriaTemAMovimentacaoSalva() {
		MovimentacaoCaixaService service = new MovimentacaoCaixaService();
		service.setMovimentacao(new MovimentacaoCaixa());
		service.gerarSangriaSuprimento(MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, "SA", new BigDecimal("50.00"), "Motivo da sangria: depósito");

		MovimentacaoCaixa comprovante = service.getMovimentacao();
		assertNotNull(comprovante.getId());
		assertNotNull(comprovante.getDataMovimentacao());
		assertEquals(FormaPagamentoEnum.DINHEIRO, comprovante.getFormaPagamento());
		assertEquals(UsuarioHelper.getUsuarioLogado(), comprovante.getLog().getUsuarioCadastro());
	}

	@Test
	public void fechamentoInformadoSoEmDinheiroApareceNaMovimentacaoDoCaixa() {
		// the closing dialog binds what is typed: dinheiro 133,50, the cheque field left as it came
		Caixa caixa = new Caixa();
		caixa.setUsuario(UsuarioHelper.getUsuarioLogado());
		caixa.setValorFechamentoInformado(new BigDecimal("133.50"));
		Map<String, Object> parametros = new ShowMovimentacaoCaixaCommand() {
			@Override
			protected Map<String, Object> getParametros() {
				setCaixa(caixa);
				return super.getParametros();
			}
		}.getParametros();
		assertEquals(new BigDecimal("133.50"), parametros.get("FECHAMENTOCAIXA"));
	}
}
