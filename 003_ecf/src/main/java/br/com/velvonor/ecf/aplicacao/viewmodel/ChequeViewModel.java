/*
 * Moves an issued cheque through its status changes (compensation, reversal, return and
 * cancellation) and carries each change over to the payable/receivable accounts paid with it, and
 * to the related cash and bank movements. Each public method first loads the accounts paid with
 * the cheque through findContasPagasCheque. One account takes the single-account path. Several
 * accounts are handled as a grouped payment, reached through the first account's ContasAgrupadas.
 * Every public method then sets the cheque's status, derives its situação from that status and
 * saves it with the inherited salvar. All of them except cancelarCheque also record cheque
 * history.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ChequeService;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.ContasAgrupadasService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoMovimentacaoChequeService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoBancariaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.SituacaoChequeService;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.HistoricoContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.TipoAlteracaoContaPagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.OrigemMovimentacaoBancariaEnum;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * Extends ChequeService, so salvar(cheque) and getCheque() used below are inherited from it rather
 * than called on a separate service.
 */
public class ChequeViewModel extends ChequeService {

	private Logger log = Logger.getLogger(ChequeViewModel.class);
	/**
	 * These service instances are created once per view model and shared by every method. The
	 * other services used below are created fresh on each call.
	 */
	private ContaPagarReceberService contaPagarReceberService = new ContaPagarReceberService();
	private SituacaoChequeService situacaoService = new SituacaoChequeService();
	private HistoricoMovimentacaoChequeService historicoService = new HistoricoMovimentacaoChequeService();

	/**
	 * Reversal steps the status back one stage: A_COMPENSAR goes to LANCADO and COMPENSADO goes
	 * back to A_COMPENSAR. It returns CANCEL_STATUS when the user declines or a check fails, and
	 * OK_STATUS otherwise. Any other status skips both branches but is still re-derived, saved and
	 * logged.
	 */
	public IStatus estornarCheque(Cheque cheque) {
		// Loaded once, before branching, so both branches work on the same list of accounts paid
		// with this cheque.
		List<ContaPagarReceber> contasPagRec = contaPagarReceberService.findContasPagasCheque(cheque);
		if (cheque.getStatus().equals(Cheque.StatusCheque.A_COMPENSAR)) {
			if (MessageHelper.openQuestionWarnYesNo(
					"Ao estornar o cheque, também será feito o estorno das contas pagas.\n" + "Deseja realmente estornar o cheque selecionado?") != IDialogConstants.YES_ID)
				return Status.CANCEL_STATUS;

			if (!contasPagRec.isEmpty()) {
				// The cash register must be open here because reversing a payment may take change
				// (troco) back out of the cash.
				if (UsuarioHelper.getCaixaUsuarioLogado() == null) {
					MessageHelper.openError("Seu caixa está fechado. Abra e tente novamente.");
					return Status.CANCEL_STATUS;
				}

				if (contasPagRec.size() == 1) {
					// The single account is re-fetched by id before reversal instead of using the
					// list element.
					if (!estornarConta(contaPagarReceberService.find(contasPagRec.get(0).getId())))
						return Status.CANCEL_STATUS;
				} else {
					if (!estornarListaContas(contasPagRec))
						return Status.CANCEL_STATUS;
				}
			}
			// The status changes only after the accounts were reversed. If a reversal returns
			// false, the method has already returned, and the cheque is neither changed nor saved.
			cheque.setStatus(Cheque.StatusCheque.LANCADO);
		} else if (cheque.getStatus().equals(Cheque.StatusCheque.COMPENSADO)) {
			if (MessageHelper.openQuestionWarnYesNo(
					"Ao estornar o cheque, também será feito o estorno da movimentação.\n" + "Deseja realmente estornar o cheque selecionado?") != IDialogConstants.YES_ID)
				return Status.CANCEL_STATUS;

			ContasAgrupadas contasAgrupadas = null;
			// Used only when a grouped payment was settled through the cash account.
			String motivo = "Estorno feito devido ao estorno do cheque emitido " + cheque.getNumValorData();
			// One account reverses that account's bank movement. Several accounts reverse the
			// group they share, read from the first one. An empty list reverses no movement but
			// still resets the status. Unlike the A_COMPENSAR branch, this branch does not check
			// for an open cash register.
			if (contasPagRec.size() == 1) {
				estornarMovBancaria(contasPagRec.get(0), null, cheque);
			} else if (!contasPagRec.isEmpty()) {
				contasAgrupadas = contasPagRec.get(0).getContaAgrupada();
			}

			if (contasAgrupadas != null) {
				// A grouped payment settled through the cash account is undone with a cash
				// reversal for the movement's full value. Any other settlement account is undone
				// through the bank movement.
				if (CaixaHelper.isContaCaixa(contasAgrupadas.getContaBaixa())) {
					MovimentacaoCaixaService movimentacaoCaixa = new MovimentacaoCaixaService();
					MovimentacaoCaixa mov = movimentacaoCaixa.findByContasAgrupadas(contasAgrupadas);
					if (mov != null) {
						movimentacaoCaixa.gerarEstornoEcf(null, mov, motivo, mov.getValor(), null, null, null, contasAgrupadas);
					}
				} else {
					estornarMovBancaria(null, contasAgrupadas, cheque);
				}
			}
			// The compensation date is cleared because the cheque goes back to awaiting
			// compensation.
			cheque.setDataCompensado(null);
			cheque.setStatus(Cheque.StatusCheque.A_COMPENSAR);
		}

		cheque.setSituacao(situacaoService.getSituacaoPadrao(cheque.getStatus()));
		salvar(cheque);
		historicoService.registrarHistorico(null, cheque);
		return Status.OK_STATUS;
	}

	/**
	 * The steps run in order: check that the cash covers the change, cancel any rescheduled
	 * account, reverse the change, reopen the account, add history, then save once. It returns
	 * false only when the cash is short, and in that case nothing has been modified yet.
	 */
	private boolean estornarConta(ContaPagarReceber contaPagarReceber) {
		MovimentacaoCaixaService movimentacaoCaixa = new MovimentacaoCaixaService();
		// Example: with troco 50 and a cash total of 30, compareTo returns a negative value, so
		// the error is shown and the method returns false. With no troco the cash check is
		// skipped.
		if (contaPagarReceber.getTroco() != null && movimentacaoCaixa.getTotalEmCaixaFormas().compareTo(contaPagarReceber.getTroco()) < 0) {
			MessageHelper.openError("Não foi possível estornar o cheque, pois o caixa não possui dinheiro suficiente para isso.");
			return false;
		}

		/* Verificar se tem algum reparcelamento */
		ContaPagarReceber contaReparcelamento = contaPagarReceberService.findContaReparcelamento(contaPagarReceber);
		if (contaReparcelamento != null) {
			contaReparcelamento.setCancelada(true);
			HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaReparcelamento, TipoAlteracaoContaPagarReceberEnum.CANCELAMENTO);
			historico.setDescricao("Conta cancelada pois a conta de origem foi estornada");
			contaReparcelamento.addHistorico(historico);
			contaPagarReceberService.salvar(contaReparcelamento);
			// Reloaded after saving the rescheduled account, so the following changes apply to the
			// stored state of the original account.
			contaPagarReceber = contaPagarReceberService.find(contaPagarReceber.getId());
		}

		/* Estornando o troco */
		if (contaPagarReceber.getTroco() != null) {
			String obs = "Estorno de troco referente ao pagamento de contas, com cheque cujo valor é maior que o valor das contas.";
			MovimentacaoCaixa mov = movimentacaoCaixa.findByTrocoContasPagarReceber(contaPagarReceber);
			if (mov != null) {
				movimentacaoCaixa.gerarEstornoEcf(null, mov, obs, contaPagarReceber.getTroco(), null, contaPagarReceber, null, null);
				// Reloaded after the cash reversal, then troco is cleared. If no change movement
				// is found, troco stays set on the account.
				contaPagarReceber = contaPagarReceberService.find(contaPagarReceber.getId());
				contaPagarReceber.setTroco(null);
			}
		}

		// Reopens the account: the cheque link, payment date and paid value are cleared, and
		// interest, discount and fine are reset to zero.
		contaPagarReceber.setCheque(null);
		contaPagarReceber.setDataPagamento(null);
		contaPagarReceber.setValorPago(null);
		contaPagarReceber.setJuros(BigDecimal.ZERO);
		contaPagarReceber.setDesconto(BigDecimal.ZERO);
		contaPagarReceber.setMulta(BigDecimal.ZERO);
		HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagarReceber, TipoAlteracaoContaPagarReceberEnum.ESTORNO);
		historico.setDescricao("A baixa da conta com cheque foi estornada");
		contaPagarReceber.addHistorico(historico);
		// A receipt number adds a second history entry recording that the receipt was cancelled.
		if (contaPagarReceber.getNumeroRecibo() != null) {
			historico = new HistoricoContaPagarReceber(contaPagarReceber, TipoAlteracaoContaPagarReceberEnum.RECIBO_CANCELADO);
			historico.setDescricao("O recibo Nº" + contaPagarReceber.getNumeroRecibo() + " foi cancelado após a conta ser estornada");
			contaPagarReceber.addHistorico(historico);
		}

		// The settlement account is cleared last, just before the single save of the reversed
		// account.
		contaPagarReceber.setContaBaixa(null);
		contaPagarReceberService.salvar(contaPagarReceber);
		return true;
	}

	/**
	 * Grouped variant. It reads the group and its change only from the first element, so the list
	 * must be non-empty and its first account must have a ContaAgrupada. It returns false only
	 * when the cash cannot cover the group's change.
	 */
	private boolean estornarListaContas(List<ContaPagarReceber> contasPagRec) {
		MovimentacaoCaixaService movimentacaoCaixa = new MovimentacaoCaixaService();
		ContasAgrupadas contasAgrupadas = null;
		if (contasPagRec.get(0).getContaAgrupada().getTroco() != null
				&& movimentacaoCaixa.getTotalEmCaixaFormas().compareTo(contasPagRec.get(0).getContaAgrupada().getTroco()) < 0) {
			MessageHelper.openError("Não foi possível estornar o cheque, pois o caixa não possui dinheiro suficiente para isso.");
			return false;
		}

		contasAgrupadas = contasPagRec.get(0).getContaAgrupada();
		/* Estornando o troco */
		if (contasAgrupadas.getTroco() != null) {
			String obs = "Estorno de troco referente ao pagamento de contas, com cheque cujo valor é maior que o valor das contas.";
			MovimentacaoCaixa mov = movimentacaoCaixa.findByTrocoContasAgrupadas(contasAgrupadas);
			if (mov != null) {
				movimentacaoCaixa.gerarEstornoEcf(null, mov, obs, contasAgrupadas.getTroco(), null, null, null, contasAgrupadas);
				// The group's change is cleared only when its cash movement was found and
				// reversed.
				contasAgrupadas.setTroco(null);
			}
		}

		for (int i = 0; i < contasPagRec.size(); i++) {
			// Null entries are skipped. The rest are reopened like in estornarConta, and are also
			// detached from the group.
			if (contasPagRec.get(i) != null) {
				contasPagRec.get(i).setCheque(null);
				contasPagRec.get(i).setDataPagamento(null);
				contasPagRec.get(i).setValorPago(null);
				contasPagRec.get(i).setContaBaixa(null);
				contasPagRec.get(i).setJuros(BigDecimal.ZERO);
				contasPagRec.get(i).setDesconto(BigDecimal.ZERO);
				contasPagRec.get(i).setMulta(BigDecimal.ZERO);
				contasPagRec.get(i).setContaAgrupada(null);
				HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contasPagRec.get(i), TipoAlteracaoContaPagarReceberEnum.ESTORNO);
				historico.setDescricao("A baixa da conta agrupada com cheque foi estornada");
				contasPagRec.get(i).addHistorico(historico);
				if (contasPagRec.get(i).getNumeroRecibo() != null) {
					historico = new HistoricoContaPagarReceber(contasPagRec.get(i), TipoAlteracaoContaPagarReceberEnum.RECIBO_CANCELADO);
					historico.setDescricao("O recibo Nº" + contasPagRec.get(i).getNumeroRecibo() + " foi cancelado após a conta agrupada ser estornada");
					contasPagRec.get(i).addHistorico(historico);
				}

				/* Verificar se tem algum reparcelamento */
				ContaPagarReceber contaReparcelamento = contaPagarReceberService.findContaReparcelamento(contasPagRec.get(i));
				// Rescheduled accounts are saved one at a time inside the loop, while the reopened
				// accounts are saved together after it.
				if (contaReparcelamento != null) {
					contaReparcelamento.setCancelada(true);
					historico = new HistoricoContaPagarReceber(contaReparcelamento, TipoAlteracaoContaPagarReceberEnum.CANCELAMENTO);
					historico.setDescricao("Conta cancelada pois a conta de origem foi estornada");
					contaReparcelamento.addHistorico(historico);
					contaPagarReceberService.salvar(contaReparcelamento);
				}
			}
		}
		// The accounts are saved first, then the group, whose change may have been cleared above.
		contaPagarReceberService.salvar(contasPagRec);
		new ContasAgrupadasService().salvar(contasAgrupadas);

		return true;
	}

	/**
	 * Only one of the two is expected to be set. A non-null account takes precedence, and when
	 * both are null nothing happens. The bank movement is looked up and reversed for its full
	 * value, with the reversal type chosen by PAGAR versus anything else.
	 */
	private void estornarMovBancaria(ContaPagarReceber contaPagarReceber, ContasAgrupadas contasAgrupadas, Cheque cheque) {
		MovimentacaoBancariaService serviceMovBancaria = new MovimentacaoBancariaService();
		/* Estornando a movbancaria */
		log.debug("Estornando a movimentação bancaria do cheque emitido");
		if (contaPagarReceber != null) {
			MovimentacaoBancaria movBancaria = serviceMovBancaria.findMovimentacaoBancariaConta(contaPagarReceber, null);
			// Only PAGAR gets a payable reversal. Any other type is reversed as a receivable.
			if (contaPagarReceber.getTipo().equals(PagarReceberEnum.PAGAR)) {
				serviceMovBancaria.gerarEstornoContaPagar(movBancaria, "Estorno de pagamento de conta com cheque " + cheque.getNumero(), movBancaria.getValor(),
						contaPagarReceber, contasAgrupadas);
			} else {
				serviceMovBancaria.gerarEstornoContaReceber(movBancaria, "Estorno de pagamento de conta com cheque " + cheque.getNumero(), movBancaria.getValor(),
						contaPagarReceber, contasAgrupadas);
			}
		} else if (contasAgrupadas != null) {
			MovimentacaoBancaria movBancaria = serviceMovBancaria.findMovimentacaoBancariaConta(null, contasAgrupadas);
			if (contasAgrupadas.getTipo().equals(PagarReceberEnum.PAGAR)) {
				serviceMovBancaria.gerarEstornoContaPagar(movBancaria, "Estorno de pagamento de conta com cheque " + cheque.getNumero(), movBancaria.getValor(),
						contaPagarReceber, contasAgrupadas);
			} else {
				serviceMovBancaria.gerarEstornoContaReceber(movBancaria, "Estorno de pagamento de conta com cheque " + cheque.getNumero(), movBancaria.getValor(),
						contaPagarReceber, contasAgrupadas);
			}
		}
	}

	/**
	 * More than one paid account creates a single bank movement for the first account's group.
	 * Exactly one account is saved, reloaded and given its own movement. No accounts means no
	 * movement, but the cheque is still marked COMPENSADO.
	 */
	public void compensarCheque(Cheque cheque) {
		List<ContaPagarReceber> contasPagar = new ContaPagarReceberService().findContasPagasCheque(cheque);
		/* Se houve apenas um pagamento faz regra padrão se nao contas agrupadas */
		if (contasPagar.size() > 1) {
			ContasAgrupadas contasAgrupadas = contasPagar.get(0).getContaAgrupada();
			// The pre-dated flag is true whenever getPreDatado() is non-null, and it only changes
			// the observation text.
			gerarMovimentacaoBancaria(null, contasAgrupadas, (cheque.getPreDatado() != null), cheque);
		} else if (!contasPagar.isEmpty()) {
			ContaPagarReceber contaPagRec = contasPagar.get(0);
			contaPagarReceberService.salvar(contaPagRec);
			contaPagRec = contaPagarReceberService.find(contaPagRec.getId());
			gerarMovimentacaoBancaria(contaPagRec, null, (cheque.getPreDatado() != null), cheque);
		}
		// The compensation date is the current time. Status and situação are set together so the
		// situação always matches the new status.
		cheque.setDataCompensado(new Date());
		cheque.setStatus(Cheque.StatusCheque.COMPENSADO);
		cheque.setSituacao(situacaoService.getSituacaoPadrao(cheque.getStatus()));
		salvar(cheque);
		historicoService.registrarHistorico(null, cheque);
	}

	/**
	 * Builds a "D" bank movement with origin PAGAMENTO_CONTA and payment type 1 for the logged-in
	 * company. It fills the movement either from the single account or from the group, so when
	 * conta is null, contas must be set.
	 */
	private void gerarMovimentacaoBancaria(ContaPagarReceber conta, ContasAgrupadas contas, boolean predatado, Cheque cheque) {
		MovimentacaoBancaria movimentacaoBancaria = new MovimentacaoBancaria();
		MovimentacaoBancariaService serviceMovimentacao = new MovimentacaoBancariaService();

		movimentacaoBancaria.setTipoMovimentacao("D");
		movimentacaoBancaria.setDataMovimentacao(new Date());
		movimentacaoBancaria.setOrigem(OrigemMovimentacaoBancariaEnum.PAGAMENTO_CONTA);
		movimentacaoBancaria.setTipoMovimentacao("D");
		movimentacaoBancaria.setTipoPagamento(1);
		movimentacaoBancaria.setCheque(getCheque());
		movimentacaoBancaria.setEmpresa(EmpresaHelper.getEmpresaLogada());

		if (conta != null) {
			// For a single account the value comes from the account's own cheque. For a group it
			// comes from the cheque parameter.
			movimentacaoBancaria.setValor(conta.getCheque().getValor());
			movimentacaoBancaria.setObservacao(conta.getObservacao());
			movimentacaoBancaria.setContaPagarReceber(conta);
			// Example: observation "Aluguel", document 123 and a pre-dated cheque give "Aluguel -
			// Pagamento de conta nº 123 com cheque pré-datado. ". A null observation drops the
			// prefix and its separator.
			movimentacaoBancaria.setObservacao((conta.getObservacao() != null ? conta.getObservacao() + " - " : "") + "Pagamento de conta nº " + conta.getNumeroDocumento()
					+ " com cheque" + (predatado ? " pré-datado. " : ". "));
			movimentacaoBancaria.setClienteFornecedor(conta.getClienteFornecedor());
			movimentacaoBancaria.setConta(conta.getContaBaixa());
		} else {
			movimentacaoBancaria.setValor(cheque.getValor());
			movimentacaoBancaria.setObservacao(contas.getObservacao());
			movimentacaoBancaria.setContaAgrupada(contas);
			// Example: a group with no observation and a pre-dated cheque gives "Pagamento de
			// contas agrupadas com cheque pré-datado. ".
			movimentacaoBancaria.setObservacao((contas.getObservacao() != null ? contas.getObservacao() + " - " : "") + "Pagamento de contas agrupadas com cheque "
					+ (predatado ? "pré-datado. " : ". "));
			movimentacaoBancaria.setClienteFornecedor(contas.getClienteFornecedor());
			movimentacaoBancaria.setConta(contas.getContaBaixa());
		}

		// The service keeps the movement it was given, and its no-argument salvar persists that
		// movement, so this set must come first.
		serviceMovimentacao.setMovimentacaoBancaria(movimentacaoBancaria);
		serviceMovimentacao.salvar();
	}

	/**
	 * Returning a cheque changes only its status, situação and history. Accounts and movements are
	 * left untouched.
	 */
	public void devolverCheque(Cheque cheque) {
		cheque.setStatus(Cheque.StatusCheque.DEVOLVIDO);
		cheque.setSituacao(situacaoService.getSituacaoPadrao(cheque.getStatus()));
		salvar(cheque);
		historicoService.registrarHistorico(null, cheque);
	}

	/**
	 * Only a DEVOLVIDO cheque loses its payment account and has its paid accounts reversed. Any
	 * other status goes straight to CANCELADO. There is no confirmation, no open-cash check and no
	 * history record, and the reversal results are not checked.
	 */
	public void cancelarCheque(Cheque cheque) {
		if (cheque.getStatus().equals(Cheque.StatusCheque.DEVOLVIDO)) {
			cheque.setContaPagamento(null);
			List<ContaPagarReceber> contasPagRec = contaPagarReceberService.findContasPagasCheque(cheque);
			if (contasPagRec.size() > 1) {
				estornarListaContas(contasPagRec);
			} else if (!contasPagRec.isEmpty()) {
				// The list element is passed directly, without the re-fetch by id that
				// estornarCheque does.
				estornarConta(contasPagRec.get(0));
			}
		}
		cheque.setStatus(Cheque.StatusCheque.CANCELADO);
		cheque.setSituacao(situacaoService.getSituacaoPadrao(Cheque.StatusCheque.CANCELADO));
		salvar(cheque);
	}

}
