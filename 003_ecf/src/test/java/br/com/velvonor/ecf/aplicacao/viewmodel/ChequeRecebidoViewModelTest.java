/*
 * Persists a complete scenario in one transaction: an open cash register, a passed-on cheque, a
 * paid group of two accounts and its change movement. It then clears the EntityManager so the view
 * model loads fresh rows through the service. After estornarCheque it clears again and reads the
 * rows back. Whether the group is cancelled, its change is gone and the change movement is marked
 * E is checked on saved data, not on the instances in memory.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.velvonor.ecf.ProgramaTeste;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ChequeRecebidoService;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido.StatusChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoCheque;
import br.com.velvonor.ecf.dominio.modelo.usuario.UsuarioCaixa;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.EntityManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reversing a passed-on cheque, as the Estornar menu of ChequesView does.
 */
public class ChequeRecebidoViewModelTest {

	@BeforeClass
	public static void iniciar() throws Exception {
		ProgramaTeste.iniciar();
	}

	@AfterClass
	public static void sair() throws Exception {
		ProgramaTeste.sair();
	}

	/** Two accounts paid together with a cheque of 150 for 100 and 50 of change: the group is cancelled and its change reversed. */
	@Test
	public void estornoDeChequeRepassadoCancelaOGrupoEEstornaOTroco() {
		EntityManager em = ProgramaTeste.entityManager;
		// Persisted as the default A_COMPENSAR situation for received cheques, in the test
		// database with the rest of the scenario.
		SituacaoCheque aCompensar = new SituacaoCheque();
		aCompensar.setDescricao(StatusChequeRecebido.A_COMPENSAR.getDescricao());
		aCompensar.setTipoCheque(SituacaoCheque.TipoCheque.CHEQUE_RECEBIDO);
		aCompensar.setPadrao(true);
		Caixa caixa = new Caixa();
		// The register is open and linked to the logged-in user through UsuarioCaixa.
		caixa.setAberto(true);
		caixa.setUsuario(UsuarioHelper.getUsuarioLogado());
		UsuarioCaixa usuarioCaixa = new UsuarioCaixa();
		usuarioCaixa.setCaixa(caixa);
		usuarioCaixa.setUsuario(UsuarioHelper.getUsuarioLogado());
		ChequeRecebido cheque = new ChequeRecebido();
		cheque.setStatus(StatusChequeRecebido.REPASSADO);
		cheque.setValor(new BigDecimal("150.00"));
		ContasAgrupadas grupo = new ContasAgrupadas();
		grupo.setEmpresa(EmpresaHelper.getEmpresaLogada());
		grupo.setDataBaixa(new Date());
		// The change of 50 is the cheque's 150 minus the two paid accounts of 50 each.
		grupo.setTroco(new BigDecimal("50.00"));
		// The change movement is status TR, type E, value 50, in the open register and tied to the
		// group.
		MovimentacaoCaixa troco = new MovimentacaoCaixa();
		troco.setCaixa(caixa);
		troco.setContasAgrupadas(grupo);
		troco.setStatus("TR");
		troco.setTipoMovimentacao('E');
		troco.setValor(new BigDecimal("50.00"));
		troco.setDataMovimentacao(new Date());
		em.getTransaction().begin();
		em.persist(aCompensar);
		em.persist(caixa);
		em.persist(usuarioCaixa);
		em.persist(cheque);
		em.persist(grupo);
		em.persist(troco);
		// Two accounts, numbers 1 and 2, each paid 50 with this cheque and both in the group.
		for (long numero = 1; numero <= 2; numero++) {
			ContaPagarReceber conta = new ContaPagarReceber();
			conta.setEmpresa(EmpresaHelper.getEmpresaLogada());
			conta.setNumeroDocumento(numero);
			conta.setValor(new BigDecimal("50.00"));
			conta.setValorPago(new BigDecimal("50.00"));
			conta.setDataPagamento(new Date());
			conta.setChequeRecebido(cheque);
			conta.setContaAgrupada(grupo);
			em.persist(conta);
		}
		em.getTransaction().commit();
		// After the clear, the service's find reads the committed rows instead of returning these
		// managed instances.
		em.clear();

		ChequeRecebidoViewModel viewModel = new ChequeRecebidoViewModel();
		viewModel.setChequeRecebido(new ChequeRecebidoService().find(cheque.getId()));
		assertTrue(viewModel.estornarCheque().isOK());

		// Clears again so the finds below read what the reversal saved.
		em.clear();
		ContasAgrupadas salvo = em.find(ContasAgrupadas.class, grupo.getId());
		assertTrue(salvo.isCancelada());
		assertEquals(null, salvo.getTroco());
		// The change movement must now be marked E.
		assertEquals("E", em.find(MovimentacaoCaixa.class, troco.getId()).getStatus());
	}
}
