/*
 * Keeps a customer credit record in line with its entry and exit movements, mostly through the
 * creditoCliente field inherited from the service superclass. A new entry comes from a dialog and
 * is routed by payment form either to a bank movement or to generated payable/receivable accounts.
 * The record is then saved, reloaded and rebalanced. The balance is completed non-VALE entries
 * minus completed exits. Cancelling an entry runs several checks before it marks the entry and its
 * accounts as cancelled. The static receipt methods preview or print according to the company's
 * print parameters.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowCreditoClienteCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.CreditoClienteService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoEntradaService;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoSaida;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.StatusCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.TipoCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.MovimentacaoPagamentoOutroEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.dialogs.LancamentoCreditoValeClienteDialog;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;

/**
 *
 * Classe controladora
 *
 */

public class CreditoClienteViewModel extends CreditoClienteService {

	/**
	 * Static because the static receipt methods also log through it.
	 */
	private static Logger log = Logger.getLogger(CreditoClienteViewModel.class);

	public IStatus salvarRegistro() {

		try {

			// The company is set before validar so that validation sees it.
			creditoCliente.setEmpresa(EmpresaHelper.getEmpresaLogada());

			validar(creditoCliente);
			salvar();

			log.info("Crédito de cliente salvo com sucesso");
			return Status.OK_STATUS;

		} catch (ValidationException e) {

			showValidationDialog(e.getMessage());

		} catch (Exception e) {

			log.error("Erro ao salvar crédito de cliente", e);

			// A duplicate on the unique index is recognised only by its message text, which must
			// contain both the index name and "já existe". Any other error gets the generic dialog
			// with the stack trace.
			if (e.getMessage() != null && e.getMessage().contains("creditocliente_indice")
				&& e.getMessage().contains("já existe")) {

				MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar o crédito de cliente.",
					"Já existe um crédito ativo para esse cliente!");
			} else {

				MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar o crédito de cliente.",
					ExceptionHelper.getStackTrace(e),
					e.getLocalizedMessage());
			}
		}

		return Status.CANCEL_STATUS;
	}

	public void novoCreditoCliente() {

		// creditoCliente must already be set, since the dialog is built from its client.
		LancamentoCreditoValeClienteDialog lccd = new LancamentoCreditoValeClienteDialog(creditoCliente.getClienteFornecedor());

		if (lccd.open() == Window.OK) {

			MovimentacaoCreditoEntrada movEntrada = lccd.getMovCredito();

			creditoCliente.getMovimentacaoEntrada().add(movEntrada);

			// A new record is saved first so that it has an id before the movement is processed
			// and before findId runs below.
			if (creditoCliente.getId() == null) {
				salvar();
			}

			// The text falls back to the DINHEIRO description when there is no payment form; it is
			// used only in the log line.
			String motivo = String.format("Lançamento com %s de Crédito de Cliente: %s",
				movEntrada.getFormaPagamento() != null ?
					movEntrada.getFormaPagamento()
						.getForma()
						.getDescricaoForma() :
					FormaPagamentoEnum.DINHEIRO.getDescricaoForma(),
				creditoCliente.getClienteFornecedor().getCodigoDescricao());
			
			MovimentacaoCreditoEntradaViewModel viewModel = new MovimentacaoCreditoEntradaViewModel();

			// OUTROS or PIX entries become a bank movement when their movimentacaoOutro is BANCO
			// or the dialog asked to move funds; otherwise they are only saved. Every other form
			// generates accounts.
			if (movEntrada.getFormaPagamento().getForma().equals(FormaPagamentoEnum.OUTROS)
				|| movEntrada.getFormaPagamento().getForma().equals(FormaPagamentoEnum.PIX)) {

				if (movEntrada.getFormaPagamento()
					.getMovimentacaoOutro()
					.equals(MovimentacaoPagamentoOutroEnum.BANCO)
					|| lccd.isMovimentar()) {

					viewModel.gerarMovimentacaoOutrosBanco(movEntrada);

				} else {

					viewModel.saveOrUpdate(movEntrada);
				}

			} else {

				viewModel.gerarContasMovimentacaoCreditoCliente(movEntrada);
			}

			// The stored credit grows at once, e.g. 50.00 + 20.00 = 70.00. atualizarSaldo later
			// checks it against the movement totals.
			creditoCliente.setValorCredito(MoneyHelper.somar(creditoCliente.getValorCredito(), movEntrada.getValor()));

			salvar();

			// The record is reloaded so the field holds the persisted state, including the new
			// movement.
			CreditoCliente creditoBD = findId(creditoCliente.getId());

			setCreditoCliente(creditoBD);

			log.info(motivo + ", salvo com sucesso");
			NotifierHelper.notifySuccess("Salvo com sucesso", "A movimentação do crédito foi salva com sucesso!");

			gerarImpressaoCredito(movEntrada);

			// It is reloaded again after printing; atualizarSaldo then corrects the stored value
			// if it differs from the recomputed sum.
			setCreditoCliente(findId(creditoCliente.getId()));
			atualizarSaldo();
		}
	}

	/**
	 * Example: completed entries of 100 and 30 (neither VALE) and a completed exit of 40 give 90.
	 * The record is saved only when compareTo differs, so a stored 90.00 counts as equal and
	 * triggers no save.
	 */
	public void atualizarSaldo() {

		BigDecimal credito = getTotalEntradaValido().subtract(getTotalSaidaValido());

		if (credito.compareTo(creditoCliente.getValorCredito()) != 0) {

			creditoCliente.setValorCredito(credito);
			salvar();
		}
	}

	/**
	 * Same calculation for the given record, saved through salvar(credCliente); the creditoCliente
	 * field is left untouched.
	 */
	public void atualizarSaldo(CreditoCliente credCliente) {

		BigDecimal credito = getTotalEntradaValido(credCliente).subtract(getTotalSaidaValido(credCliente));

		if (credito.compareTo(credCliente.getValorCredito()) != 0) {

			credCliente.setValorCredito(credito);
			salvar(credCliente);
		}
	}

	/**
	 * Adds up only CONCLUIDO entries that are not VALE; a null credit gives zero. equals is called
	 * on each entry's status and tipo, so both must be non-null.
	 */
	public BigDecimal getTotalEntradaValido() {

		BigDecimal valorTotal = BigDecimal.ZERO;

		if (creditoCliente == null) {
			return valorTotal;
		}

		for (MovimentacaoCreditoEntrada movEntrada : creditoCliente.getMovimentacaoEntrada()) {

			if (movEntrada.getStatus().equals(StatusCreditoValeClienteEnum.CONCLUIDO)
				&& !movEntrada.getTipo().equals(TipoCreditoValeClienteEnum.VALE)) {

				valorTotal = MoneyHelper.somar(movEntrada.getValor(), valorTotal);
			}

		}
		return valorTotal;
	}

	public BigDecimal getTotalEntradaValido(CreditoCliente credCliente) {

		BigDecimal valorTotal = BigDecimal.ZERO;

		if (credCliente == null) {
			return valorTotal;
		}

		for (MovimentacaoCreditoEntrada movEntrada : credCliente.getMovimentacaoEntrada()) {

			if (movEntrada.getStatus().equals(StatusCreditoValeClienteEnum.CONCLUIDO)
				&& !movEntrada.getTipo().equals(TipoCreditoValeClienteEnum.VALE)) {

				valorTotal = MoneyHelper.somar(movEntrada.getValor(), valorTotal);
			}

		}
		return valorTotal;
	}

	/**
	 * Every CONCLUIDO exit counts, whatever its type.
	 */
	public BigDecimal getTotalSaidaValido() {

		BigDecimal valorTotal = BigDecimal.ZERO;

		if (creditoCliente == null) {
			return valorTotal;
		}

		for (MovimentacaoCreditoSaida movSaida : creditoCliente.getMovimentacaoSaida()) {

			if (movSaida.getStatus().equals(StatusCreditoValeClienteEnum.CONCLUIDO)) {

				valorTotal = MoneyHelper.somar(movSaida.getValor(), valorTotal);
			}
		}
		return valorTotal;
	}

	public BigDecimal getTotalSaidaValido(CreditoCliente credCliente) {

		BigDecimal valorTotal = BigDecimal.ZERO;

		if (credCliente == null) {
			return valorTotal;
		}

		for (MovimentacaoCreditoSaida movSaida : credCliente.getMovimentacaoSaida()) {

			if (movSaida.getStatus().equals(StatusCreditoValeClienteEnum.CONCLUIDO)) {

				valorTotal = MoneyHelper.somar(movSaida.getValor(), valorTotal);
			}
		}
		return valorTotal;
	}

	/**
	 * The local variable shadows the field, so this builds an unsaved record without changing the
	 * current one.
	 */
	public CreditoCliente createCreditoCliente(ClienteFornecedor cliente) {

		CreditoCliente creditoCliente = new CreditoCliente();
		creditoCliente.setClienteFornecedor(cliente);
		creditoCliente.setEmpresa(EmpresaHelper.getEmpresaLogada());
		creditoCliente.setValorCredito(BigDecimal.ZERO);

		return creditoCliente;
	}

	/**
	 * Checks run in this order: null or already cancelled; value above balance; came from a
	 * return/exchange; user confirmation; used cheques. Any failure returns CANCEL_STATUS before
	 * anything is changed.
	 */
	public IStatus cancelarEntradaCreditoCliente(MovimentacaoCreditoEntrada creditoEntrada) {

		if (creditoEntrada == null ||
			creditoEntrada.getStatus().equals(StatusCreditoValeClienteEnum.CANCELADO)) {

			return Status.CANCEL_STATUS;
		}

		// Example: an entry of 80 against a balance of 50 is refused, since cancelling it would
		// take the balance below zero.
		if (creditoEntrada.getValor().compareTo(creditoEntrada.getCreditoCliente().getValorCredito()) > 0) {

			NotifierHelper.notifyWarn("Atenção!",
				"Não é possível cancelar a movimentação, o valor do credito é menor que o valor da movimentação selecionada!");
			return Status.CANCEL_STATUS;
		}

		// Verificar se o credito de cliente veio da devolucao de produtos
		if (creditoEntrada.getDevolucaoTrocaProduto() != null) {

			NotifierHelper.notifyWarn("Atenção!",
				"Não é possível cancelar a movimentação, o crédito foi lançado a partir de uma devolução/troca. Cancele a devolução/troca para cancelar o crédito!");
			return Status.CANCEL_STATUS;
		}

		if (MessageHelper.openQuestionYesNo("Deseja cancelar a movimentação selecionada") != IDialogConstants.YES_ID) {
			return Status.CANCEL_STATUS;
		}

		// The entry is reloaded by id, so the status change and save act on the persisted copy,
		// not on the object passed in.
		MovimentacaoCreditoEntrada movEntrada = new MovimentacaoCreditoEntradaService().findId(creditoEntrada.getId());

		if (!validarCancelamentoMovCreditoEntrada(new ContaPagarReceberService().getContasMovimentacaoCreditoEntrada(
			movEntrada))) {

			NotifierHelper.notifyWarn("Atenção!",
				"A movimentação de credito de entrada possuí um cheque recebido já utilizado. Estorne a movimentação realizada através do cheque para continuar.");

			return Status.CANCEL_STATUS;
		}

		movEntrada.setStatus(StatusCreditoValeClienteEnum.CANCELADO);

		// Salva a movimentação e cancela as contas de pagar receber
		MovimentacaoCreditoEntradaViewModel movCreditoViewModel = new MovimentacaoCreditoEntradaViewModel();
		movCreditoViewModel.saveOrUpdate(movEntrada);
		movCreditoViewModel.cancelarContaMovimentacaoCreditoCliente(movEntrada);

		setCreditoCliente(findId(movEntrada.getCreditoCliente().getId()));
		// Reloading and rebalancing removes the cancelled entry's value from the stored credit.
		atualizarSaldo();

		log.info("Cancelamento de credito de cliente efetuado com sucesso");

		return Status.OK_STATUS;
	}

	/**
	 * This variant, used for returns, skips confirmation and the return and cheque checks. It only
	 * changes status and subtracts in memory (e.g. 100 - 30 = 70) and calls no save itself.
	 */
	public IStatus cancelarEntradaCreditoClienteDevolucao(MovimentacaoCreditoEntrada creditoEntrada) {

		if (creditoEntrada == null ||
			creditoEntrada.getStatus().equals(StatusCreditoValeClienteEnum.CANCELADO)) {

			return Status.CANCEL_STATUS;
		}

		if (creditoEntrada.getValor().compareTo(creditoEntrada.getCreditoCliente().getValorCredito()) > 0) {

			NotifierHelper.notifyWarn("Atenção!",
				"Não é possível cancelar a movimentação, o valor do credito é menor que o valor da movimentação selecionada!");
			return Status.CANCEL_STATUS;
		}

		creditoEntrada.setStatus(StatusCreditoValeClienteEnum.CANCELADO);
		creditoEntrada.getCreditoCliente()
			.setValorCredito(MoneyHelper.subtrair(creditoEntrada
				.getCreditoCliente()
				.getValorCredito(), creditoEntrada.getValor()));
		
		log.info("Cancelamento de Crédito de Cliente efetuado com sucesso");

		return Status.OK_STATUS;
	}

	/**
	 * Previews without printing automatically. An ExecutionException is logged, not thrown.
	 */
	public static void visualizarComprovante(MovimentacaoCreditoEntrada mce, boolean folhaA4) {

		try {

			ShowCreditoClienteCommand command = new ShowCreditoClienteCommand(mce);
			command.setImprimirAutomaticamente(false);
			command.setImprimirA4(folhaA4);
			command.execute(null);

		} catch (ExecutionException e) {
			log.error(e);
		}

	}

	/**
	 * Prints automatically, taking the copy count and the A4 or receipt format from the company's
	 * print parameters.
	 */
	public static void imprimirComprovante(MovimentacaoCreditoEntrada mce) {

		try {

			ShowCreditoClienteCommand command = new ShowCreditoClienteCommand(mce);
			command.setImprimirAutomaticamente(true);
			command.setPrintNumber(ParametroImpressaoHelper
				.getParametroImpressaoEmpresaLogada()
				.getPrintNumberCreditoCliente());

			command.setImprimirA4(TipoImpressoraEnum.isFolhaA4(ParametroImpressaoHelper
				.getParametroImpressaoEmpresaLogada()
				.getTipoImpressoraCreditoCliente()));

			command.execute(null);

		} catch (ExecutionException e) {
			log.error(e);
		}

	}

	/**
	 * Does nothing when no printer type is set for customer credit. Otherwise it prints directly
	 * or asks the user which format to preview.
	 */
	public static void gerarImpressaoCredito(MovimentacaoCreditoEntrada movimentacaoCreditoEntrada) {

		if (ParametroImpressaoHelper
			.getParametroImpressaoEmpresaLogada()
			.getTipoImpressoraCreditoCliente() != null) {

			if (ParametroImpressaoHelper
				.getParametroImpressaoEmpresaLogada()
				.isImprimirAutomaticamenteCreditoCliente()) {

				imprimirComprovante(movimentacaoCreditoEntrada);
			} else {

				visualizarOpcoesComprovante(movimentacaoCreditoEntrada);
			}
		}
	}

	public static void visualizarOpcoesComprovante(MovimentacaoCreditoEntrada movCreditoEntrada) {

		if (movCreditoEntrada == null || movCreditoEntrada.getStatus().equals(StatusCreditoValeClienteEnum.CANCELADO)) {
			return;
		}

		// Any other return value, such as Cancelar, does nothing.
		int ret = MessageHelper.openQuestionCustom("Escolha o formato que deseja visualizar o comprovante de crédito.",
			"Folha A4", ImageCache.getImage("relatorio/report16.png"),
			"Cupom", ImageCache.getImage("impressora/impressora16.png"),
			"Cancelar", null);

		// 1000 = primeiro botão (Folha A4), 1001 = segundo botão (Cupom)
		if (ret == 1000) {

			visualizarComprovante(movCreditoEntrada, true);

		} else if (ret == 1001) {

			visualizarComprovante(movCreditoEntrada, false);

		}
	}

	/**
	 * Returns false as soon as any account has a received cheque whose status is not A_COMPENSAR.
	 * An empty list, or accounts without cheques, gives true. The list must be non-null.
	 */
	private boolean validarCancelamentoMovCreditoEntrada(List<ContaPagarReceber> contas) {

		if (!contas.isEmpty()) {

			for (ContaPagarReceber conta : contas) {

				if (conta.getChequeRecebido() != null &&
					(!conta.getChequeRecebido()
						.getStatus()
						.equals(ChequeRecebido.StatusChequeRecebido.A_COMPENSAR))) {

					return false;

				}
			}

		}

		return true;
	}
}
