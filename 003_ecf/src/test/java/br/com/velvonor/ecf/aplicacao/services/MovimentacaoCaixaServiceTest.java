package br.com.velvonor.ecf.aplicacao.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import br.com.velvonor.ecf.ProgramaTeste;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowMovimentacaoCaixaCommand;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalario;
import br.com.velvonor.ecf.dominio.modelo.usuario.UsuarioCaixa;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A sangria as SangriaCaixaDialog makes it: the receipt prints the service's movement after the save. A caixa closed as
 * AbrirFecharCaixaDialog closes it: the movement report shows what was informed. A sale cancelled while its caixa is open:
 * its movements are estornados in that caixa.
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

	@Test
	public void cancelarAVendaNoCaixaAbertoEstornaNele() {
		// AuxiliarVendaViewModel estorna each movement of the sale; each estorno's save clears the EntityManager, so the
		// caixa of the next movement and the open caixa then read are two instances of one row
		EntityManager em = ProgramaTeste.entityManager;
		Caixa caixa = new Caixa();
		UsuarioCaixa aberto = new UsuarioCaixa();
		aberto.setCaixa(caixa);
		aberto.setUsuario(UsuarioHelper.getUsuarioLogado());
		AuxiliarVenda venda = new AuxiliarVenda();
		em.getTransaction().begin();
		em.persist(caixa);
		em.persist(aberto);
		em.persist(venda);
		for (String valor : new String[] { "30.00", "20.00" }) {
			MovimentacaoCaixa origem = new MovimentacaoCaixa();
			origem.setCaixa(caixa);
			origem.setAuxiliarVenda(venda);
			origem.setTipoMovimentacao(MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA);
			origem.setValor(new BigDecimal(valor));
			em.persist(origem);
		}
		em.getTransaction().commit();
		em.clear();
		for (MovimentacaoCaixa mov : new MovimentacaoCaixaService().movsByAuxiliarVenda(venda)) {
			new MovimentacaoCaixaService().gerarEstornoAuxiliarVenda(mov, "Cancelamento", mov.getValor(), venda);
		}
		em.getTransaction().begin();
		em.remove(em.find(UsuarioCaixa.class, aberto.getId()));
		em.getTransaction().commit();
		// both movements marked "E" and both estornos made in this caixa ("E", not "CA")
		assertEquals(Arrays.asList("E", "E", "E", "E"), em.createNativeQuery("select status from movimentacaocaixa where auxiliarvenda_id = ? order by id")
				.setParameter(1, venda.getId()).getResultList());
	}

	@Test
	public void liquidoDoSalarioComValorDeValeEditadoDescontaOsVales() {
		// salary 2000 with vales of 300 and 200, the second edited to 150: 2000 - 300 - 150
		LancamentoSalario salario = new LancamentoSalario();
		salario.setValor(new BigDecimal("2000"));
		for (long id = 1; id <= 2; id++) {
			Vale vale = new Vale();
			vale.setId(id);
			vale.setValor(new BigDecimal(id == 1 ? "300" : "200"));
			salario.getValesSalario().add(vale);
		}
		Map<Long, BigDecimal> novoValor = new HashMap<>();
		novoValor.put(2L, new BigDecimal("150"));
		assertEquals(new BigDecimal("1550"), new LancamentoSalarioService().calculaValorLiquidoSalario(salario, null, novoValor, true));
	}
}
