/*
 * Reverses a received cheque according to its current status, undoing what the cheque was used
 * for: the receivable accounts it settled, the cash or bank movement created when it cleared, or
 * the payable accounts it paid when passed on. estornarCheque picks the branch, then resets the
 * cheque's status and default situation, saves it and records a cheque history entry. The account
 * paths share estornarContaPagarReceber, which clears each account's settlement fields and adds
 * history entries. They also reverse any change (troco) given, either per account or per group of
 * accounts settled together. A refused check returns before the cheque is saved.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ChequeRecebidoService;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoMovimentacaoChequeService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoBancariaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.SituacaoChequeService;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.HistoricoContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.TipoAlteracaoContaPagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * getChequeRecebido() and salvar() are inherited from ChequeRecebidoService, so every method here
 * works on the cheque that service holds.
 */
public class ChequeRecebidoViewModel extends ChequeRecebidoService {

	private ContaPagarReceberService contaPagarReceberService = new ContaPagarReceberService();
	/**
	 * Each method that uses this field first assigns it a new instance, so it carries nothing from
	 * one call to the next.
	 */
	private MovimentacaoCaixaService serviceMovCaixa;

	/**
	 * A_COMPENSAR goes back to LANCADO after its received accounts are reversed, COMPENSADO goes
	 * back to A_COMPENSAR after its cash or bank movement is reversed, and REPASSADO goes back to
	 * A_COMPENSAR after its paid accounts are reversed. Any other status skips every branch but is
	 * still saved with its default situation and gets a history entry. CANCEL_STATUS is returned
	 * only when an account reversal refuses.
	 */
	public IStatus estornarCheque() {
		if (getChequeRecebido().getStatus().equals(ChequeRecebido.StatusChequeRecebido.A_COMPENSAR )) {
			if (!estornarContasRecebidas()) {
				return Status.CANCEL_STATUS;
			}
			getChequeRecebido().setStatus(ChequeRecebido.StatusChequeRecebido.LANCADO);
		} else if (getChequeRecebido().getStatus().equals(ChequeRecebido.StatusChequeRecebido.COMPENSADO)) {
			estornarMovimentacao();
			// The clearing date is dropped because the cheque is again awaiting clearance.
			getChequeRecebido().setDataCompensado(null);
			getChequeRecebido().setStatus(ChequeRecebido.StatusChequeRecebido.A_COMPENSAR );
		} else if (getChequeRecebido().getStatus().equals(ChequeRecebido.StatusChequeRecebido.REPASSADO)) {
			if (!estornarContasPagas()) {
				return Status.CANCEL_STATUS;
			}
			getChequeRecebido().setStatus(ChequeRecebido.StatusChequeRecebido.A_COMPENSAR );
		}
		// The situation is looked up from the status just set, so it matches the new status.
		getChequeRecebido().setSituacao(new SituacaoChequeService().getSituacaoPadrao(getChequeRecebido().getStatus()));
		salvar();
		new HistoricoMovimentacaoChequeService().registrarHistorico(getChequeRecebido(), null);
		return Status.OK_STATUS;
	}

	/**
	 * Returns false after a warning when a settled account came from a client credit (vale
	 * crédito) or already has a paid renegotiated account. With no accounts found it returns true
	 * and changes nothing.
	 */
	private boolean estornarContasRecebidas() {
		String msgCreditoCliente = "Cheque possuí conta oriunda de movimentação de crédito de cliente. " +
				"Estorno deverá ser realizado através da movimentação de crédito de cliente.";
		ContasAgrupadas contasAgrupadas = null;
		List<ContaPagarReceber> contasPagRec = contaPagarReceberService.findContasRecebidasChequeRecebido(getChequeRecebido());
		if (contasPagRec.isEmpty() == false) {
			if (contasPagRec.size() != 1) { // Para caso o usuário tenha dado uma baixa múltipla ou realizado um pagamento com o cheque de duas contas.
				// Every account is checked before anything is changed, so a blocking account stops
				// the reversal before the group or any account is touched.
				for (int i = 0; i < contasPagRec.size(); i++) {
					if (contasPagRec.get(i).getValeCredito() != null) {
						MessageHelper.openWarning(msgCreditoCliente);
						return false;
					}
					ContaPagarReceber contaReparcelamento = contaPagarReceberService.findContaReparcelamento(contasPagRec.get(i), contasPagRec.get(i).getContaAgrupada());
					if (contaReparcelamento != null && contaReparcelamento.getDataPagamento() != null && contaReparcelamento.getValorPago() != null) {
						MessageHelper.openWarning("Já existem contas reparceladas baixadas, portanto não é possivel realizar o estorno do cheque.\n"
								+ "Dica: Estorne a baixa reparcelada para que o cheque seja liberado!");
						return false;
					}
				}
				// Only the first account's group is cancelled and saved.
				contasAgrupadas = contasPagRec.get(0).getContaAgrupada();
				if (contasAgrupadas != null) {
					// The group is cancelled and its change reversed before the per-account loop
					// below. Client-credit accounts were already rejected in the check loop above.
					contasAgrupadas.setCancelada(true);
					// Change from a multi-account settlement is stored on the group, so it is
					// reversed through the cash movement found for that group and cleared only if
					// that movement exists.
					if (contasAgrupadas.getTroco() != null) {
						String obs = "Estorno de troco referente ao recebimento de contas, com cheque cujo valor é maior que o valor das contas.";
						serviceMovCaixa = new MovimentacaoCaixaService();
						MovimentacaoCaixa mov = serviceMovCaixa.findByTrocoContasAgrupadas(contasAgrupadas);
						if (mov != null) {
							serviceMovCaixa.gerarEstornoEcf(null, mov, obs, contasAgrupadas.getTroco(), null, null, null, contasAgrupadas);
							contasAgrupadas.setTroco(null);
						}
					}
					new ContasAgrupadasViewModel().salvar(contasAgrupadas);
				}
				for (int i = 0; i < contasPagRec.size(); i++) {
					if (contasPagRec.get(i).getValeCredito() != null) {
						MessageHelper.openWarning(msgCreditoCliente);
						return false;
					}
					// false is passed so no per-account change is reversed; the group's change was
					// handled above.
					if (!estornarContaPagarReceber(contasPagRec.get(i), false).isOK()) {
						return false;
					}
				}
			} else {
				// A single account gets the same two checks, and then its own change is reversed
				// by passing true.
				if (contasPagRec.get(0).getValeCredito() != null) {
					MessageHelper.openWarning(msgCreditoCliente);
					return false;
				}
				// Uses the one-argument lookup, without the group that the multi-account path
				// passes.
				ContaPagarReceber contaReparcelamento = contaPagarReceberService.findContaReparcelamento(contasPagRec.get(0));
				if (contaReparcelamento != null && contaReparcelamento.getDataPagamento() != null && contaReparcelamento.getValorPago() != null) {
					MessageHelper.openWarning("Já existem contas reparceladas baixadas, portanto não é possivel realizar o estorno do cheque.\n"
							+ "Dica: Estorne a baixa reparcelada para que o cheque seja liberado!");
					return false;
				}
				if (!estornarContaPagarReceber(contasPagRec.get(0), true).isOK()) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Looks up both a cash and a bank movement for the cheque. The cash movement takes precedence,
	 * and the bank movement is reversed only when no cash movement exists. Either way the full
	 * movement value is reversed.
	 */
	private void estornarMovimentacao() {
		serviceMovCaixa = new MovimentacaoCaixaService();
		MovimentacaoBancariaService serviceMovBancaria = new MovimentacaoBancariaService();
		String motivo = "Estorno gerado devido ao estorno do cheque recebido " + getChequeRecebido().getNumConta();
		MovimentacaoCaixa mov = serviceMovCaixa.findMovimentacaoByChequeRecebido(getChequeRecebido());
		MovimentacaoBancaria movBancaria = serviceMovBancaria.findMovimentacaoBancariaChequeRecebido(getChequeRecebido());
		if (mov != null) {
			serviceMovCaixa.gerarEstornoEcf(null, mov, motivo, mov.getValor(), null, null, null, null);
		} else if(movBancaria != null){
			serviceMovBancaria.gerarEstornoContaReceber(movBancaria, motivo, movBancaria.getValor(), null, null);
		}
	}

	/**
	 * Returns false only when the logged-in user's cash register is closed. With no paid accounts
	 * it returns true without checking the register.
	 */
	private boolean estornarContasPagas() {
		ContasAgrupadas contasAgrupadas = null;
		List<ContaPagarReceber> contasPagRec = contaPagarReceberService.findContasPagasChequeRecebido(getChequeRecebido());
		if (contasPagRec.isEmpty() == false) {
			if (UsuarioHelper.getCaixaUsuarioLogado() == null) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Seu caixa está fechado. Abra e tente novamente.");
				return false;
			}
			// Unlike the received path, each account is reversed first and the group change
			// afterwards. The group is read before, as each reversal clears the account's link to it.
			if (contasPagRec.size() != 1) { // Para caso o usuário tenha dado uma baixa múltipla ou realizado um pagamento com o cheque de duas contas.
				contasAgrupadas = contasPagRec.get(0).getContaAgrupada();
				for (int i = 0; i < contasPagRec.size(); i++) {
					if (estornarContaPagarReceber(contasPagRec.get(i), false).isOK() == false) {
						return false;
					}
				}
				
				// The group is cancelled and saved only when it has change and that change's cash
				// movement is found; otherwise the accounts stay reversed and the group is left as
				// it was.
				if (contasAgrupadas != null) { 
					if(contasAgrupadas.getTroco() != null) { // Caso exista troco.
						String obs = "Estorno de troco referente ao pagamento de contas, com cheque cujo valor é maior que o valor das contas.";
						serviceMovCaixa = new MovimentacaoCaixaService();
						MovimentacaoCaixa mov = serviceMovCaixa.findByTrocoContasAgrupadas(contasAgrupadas);
						if (mov != null) {
							serviceMovCaixa.gerarEstornoEcf(null, mov, obs, contasAgrupadas.getTroco(), null, null, null, contasAgrupadas);
							contasAgrupadas.setTroco(null);
							contasAgrupadas.setCancelada(true);
							new ContasAgrupadasViewModel().salvar(contasAgrupadas);
							return true;
						}
					}
				}
			} else {
				// A single paid account reverses its own change by passing true.
				if (estornarContaPagarReceber(contasPagRec.get(0), true).isOK() == false) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Works on the instance returned by find for the account's id, not on the one passed in, and
	 * clears its settlement so it reads as open again. With estornarTroco true, change stored on
	 * the account is first reversed through its cash movement. The note says payment or receipt
	 * according to the account type.
	 */
	private IStatus estornarContaPagarReceber(ContaPagarReceber contaSelecionada, boolean estornarTroco) {
		ContaPagarReceber contaPagarReceber = contaPagarReceberService.find(contaSelecionada.getId());

		if (estornarTroco && contaPagarReceber.getTroco() != null) {
			serviceMovCaixa = new MovimentacaoCaixaService();
			String obs = "Estorno de troco referente ao " + (contaPagarReceber.getTipo().equals(PagarReceberEnum.PAGAR) ? "pagamento" : "recebimento") + " de contas, com cheque cujo valor é maior que o valor das contas.";
			MovimentacaoCaixa mov = serviceMovCaixa.findByTrocoContasPagarReceber(contaPagarReceber);
			if (mov != null) {
				serviceMovCaixa = new MovimentacaoCaixaService();
				serviceMovCaixa.gerarEstornoEcf(null, mov, obs, contaPagarReceber.getTroco(), null, contaPagarReceber, null, null);
				// Recarrega a conta após o estorno do troco.
				contaPagarReceber = contaPagarReceberService.find(contaPagarReceber.getId());
				// Change is cleared only when a matching cash movement was found and reversed.
				contaPagarReceber.setTroco(null);
			}
		}

		ContaPagarReceber contaReparcelamento = contaPagarReceberService.findContaReparcelamento(contaPagarReceber);
		if (contaReparcelamento != null) { // Havendo reparcelamento, o valor da conta passa a ser o valor pago.
			contaPagarReceber.setValor(contaPagarReceber.getValorPago());
		}
		// compareTo is used so that a zero with any scale, such as 0.00, counts as zero. An
		// account settled with nothing paid is cancelled outright.
		if (contaPagarReceber.getValorPago().compareTo(BigDecimal.ZERO) == 0) {
			contaPagarReceber.setCancelada(true);
		}
		// A negative paid amount is added back onto the value. For example, a value of 100 with a
		// paid amount of -20 becomes a value of 120.
		if (contaPagarReceber.getValorPago().compareTo(BigDecimal.ZERO) < 0) {
			contaPagarReceber.setValor(contaPagarReceber.getValor().add(contaPagarReceber.getValorPago().negate()));
		}
		contaPagarReceber.setChequeRecebido(null);
		contaPagarReceber.setDataPagamento(null);
		// Clearing happens after the value checks above because valorPago becomes null here and
		// those checks read it.
		contaPagarReceber.setValorPago(null);
		contaPagarReceber.setJuros(BigDecimal.ZERO);
		contaPagarReceber.setDesconto(BigDecimal.ZERO);
		contaPagarReceber.setMulta(BigDecimal.ZERO);
		contaPagarReceber.setContaBaixa(null);
		contaPagarReceber.setContaAgrupada(null);
		HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagarReceber, TipoAlteracaoContaPagarReceberEnum.ESTORNO);
		historico.setDescricao("A baixa da conta com cheque foi estornada");
		contaPagarReceber.addHistorico(historico);
		// A second history entry records the receipt cancellation only when the account had a
		// receipt number.
		if (contaPagarReceber.getNumeroRecibo() != null) {
			historico = new HistoricoContaPagarReceber(contaPagarReceber, TipoAlteracaoContaPagarReceberEnum.RECIBO_CANCELADO);
			historico.setDescricao("O recibo Nº" + contaPagarReceber.getNumeroRecibo() + " foi cancelado após a conta ser estornada");
			contaPagarReceber.addHistorico(historico);
		} 
		// Every path through this method ends here with OK_STATUS.
		return Status.OK_STATUS;
	}
}
