/*
 * Closes out all or part of a ContaGourmet. It picks the unblocked items to settle and keeps their
 * total, the amount already paid and the change. It spreads discounts, surcharges and interest
 * over those items, then issues an auxiliary sale, an NFC-e or a CF-e SAT. The caller must set
 * itensSelecionados and call getProdutosAtivos first, because the distribution methods read
 * itensBaixar or the account's produtosBaixados and divide by vlrTotalItens. Each emit method
 * checks preferences and the cash register, takes the documentoEmEmissao lock, places the change
 * on one payment and hands the account and formasPagamento to the matching document view model;
 * the NFC-e and CF-e paths also check the client and may ask for a CPF.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.CupomFiscalViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.MovimentacaoPagamentoOutroEnum;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.dialogs.InformarCpfPdvDialog;

import com.google.common.collect.Lists;
import com.ibm.icu.text.DecimalFormat;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;

public class FinalizarContaGourmetViewModel {

	private Logger log = Logger.getLogger(FinalizarContaGourmetViewModel.class);
	/**
	 * Keys passed to validarPreferenciasFinanceiras to choose which document's preferences to
	 * check; any other value falls to the cancel return after the switch.
	 */
	private static final String NFC = "NFC";
	private static final String AUX = "AUX";
	private static final String CFE = "CFE";

	protected ContaGourmet contaGourmet;
	/**
	 * Used only by emitirNFCe, to save the account before the NFC-e is transmitted.
	 */
	private ContaGourmetViewModel viewContaGourmet = new ContaGourmetViewModel();
	/**
	 * Input for getProdutosAtivos, which iterates it directly; it stays null until
	 * setItensSelecionados is called.
	 */
	private List<ItemContaGourmet> itensSelecionados;
	/**
	 * Unblocked subset built by getProdutosAtivos; lancarDesconto and lancarAcrescimo distribute
	 * over this list.
	 */
	private List<ItemContaGourmet> itensBaixar;
	private List<FormaPagamentoContaGourmet> formasPagamento = Lists.newArrayList();
	/**
	 * Sum of the unblocked items, rounded to two places; the base for every percentage computed in
	 * this class.
	 */
	private BigDecimal vlrTotalItens = BigDecimal.ZERO;
	/**
	 * Starts as the sum of advance payments, loaded by the constructor.
	 */
	private BigDecimal vlrTotalPago = BigDecimal.ZERO;
	/**
	 * Only a negative value makes lancarValorTrocoNoPagamento place change: -5.00 becomes 5.00 to
	 * deduct from one payment.
	 */
	private BigDecimal vlrTroco = BigDecimal.ZERO;
	/**
	 * Set just before an emission starts; cleared only on the NFC-e and CF-e failure paths.
	 */
	private boolean documentoEmEmissao;

	public FinalizarContaGourmetViewModel(ContaGourmet contaGourmet) {
		this.contaGourmet = contaGourmet;
		// Done at construction so getValorForPagamento and validarPagamentoEmissao already count
		// money paid in advance.
		carregaValorTotalAdiantado();
	}

	/**
	 * Returns nothing. It builds itensBaixar from the selected items that are not blocked, adds
	 * their values onto vlrTotalItens and records them on the account as products taken down.
	 */
	public void getProdutosAtivos() {
		itensBaixar = Lists.newArrayList();
		for (ItemContaGourmet item : itensSelecionados) {
			if (!item.isBloquado()) {
				// Adds onto whatever vlrTotalItens already holds, since the field is not reset
				// here; unblocked items of 12.50 and 7.50 on a starting zero give 20.00.
				vlrTotalItens = vlrTotalItens.add(item.getValorTotal());
				itensBaixar.add(item);
			}
		}
		// Rounded once after the loop, so the item values are summed at full precision.
		vlrTotalItens = MoneyHelper.arredondarDuasCasas(vlrTotalItens);
		// The emission methods compare the size of this list with getProdutosPentendes to decide
		// whether the account is finalized.
		contaGourmet.setProdutosBaixados(itensBaixar);
	}

	/**
	 * Amount still owed: items of 80.00 with 30.00 already paid give 50.00, and with nothing paid
	 * the result is the full total. When payments exceed the total the result is negative.
	 */
	public BigDecimal getValorForPagamento() {
		return vlrTotalPago.compareTo(BigDecimal.ZERO) > 0 ? getVlrTotalItens().subtract(vlrTotalPago)
				: getVlrTotalItens();
	}

	/**
	 * True when payments cover the items, including an exact match: 80.00 paid against 80.00
	 * passes, 79.99 does not.
	 */
	public boolean validarPagamentoEmissao() {
		if (vlrTotalItens.compareTo(vlrTotalPago) <= 0) {
			return true;
		} else {
			return false;
		}
	}

	public void abrirDialogCpfNota() {
		InformarCpfPdvDialog dlg = new InformarCpfPdvDialog();
		// The CPF is replaced only when the dialog is confirmed with a non-empty value, so
		// cancelling keeps any CPF already on the account.
		if (dlg.open() == Dialog.OK) {
			if (dlg.getCpf() != null && !dlg.getCpf().isEmpty()) {
				contaGourmet.setCpf(dlg.getCpf());
			}
		}
	}

	public IStatus emitirAuxiliarVenda() {
		// Runs before the lock is taken, so a closed cash register or a cancelled preference
		// dialog leaves emission open for another try.
		if (!validarPreferenciasFinanceiras(AUX).isOK()) {
			return Status.CANCEL_STATUS;
		}
		// Guards against a second emission. The flag is only cleared when the NFC-e or CF-e
		// emission fails, so after any other outcome this view model refuses further emissions.
		if (documentoEmEmissao) {
			NotifierHelper.notifyWarn("Venda já concluída", "Venda está em processo de emissão!");
			return Status.CANCEL_STATUS;
		} else if (!documentoEmEmissao) {
			this.documentoEmEmissao = true;
		}

		// A failure placing the change is reported but does not stop the emission; the document
		// then goes out with the payments as they were.
		try {
			this.lancarValorTrocoNoPagamento();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao inserir o troco na forma de pagamento", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao inserir o troco na forma de pagamento", e.getMessage());
		}
		// Marks the account to be finalized only when the count of products taken down equals the
		// count pending, e.g. 3 of 3; settling 2 of 3 leaves it open.
		contaGourmet.setFinalizar(contaGourmet.getProdutosBaixados().size() == contaGourmet.getProdutosPentendes().size());

		AuxiliarVendaViewModel auxiliarViewModel = new AuxiliarVendaViewModel();
		// The auxiliary sale result is returned as is, and the lock stays set whatever it reports.
		return auxiliarViewModel.emitirAuxiliarByContaGourmet(contaGourmet, formasPagamento);
	}

	public IStatus emitirNFCe() {

		if (!validarPreferenciasFinanceiras(NFC).isOK()) {
			return Status.CANCEL_STATUS;
		}

		// A client is optional; only an attached one is validated.
		if (contaGourmet.getCliente() != null) {
			if (!ClienteFornecedorHelper.validarCliForEmissao(contaGourmet.getCliente(), "")) {
				return Status.CANCEL_STATUS;
			}
		}
		
		// Asks for a CPF only when the company preference requires one and none is on the account
		// yet; the dialog's outcome never cancels the emission.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getCpfNota() 
				&& StringUtils.isEmpty(contaGourmet.getCpf())) {
			this.abrirDialogCpfNota();
		}
			

		if (documentoEmEmissao) {
			NotifierHelper.notifyWarn("Venda já concluída", "Venda está em processo de emissão!");
			return Status.CANCEL_STATUS;
		} else if (!documentoEmEmissao) {
			this.documentoEmEmissao = true;
		}

		try {
			this.lancarValorTrocoNoPagamento();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao inserir o troco na forma de pagamento", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao inserir o troco na forma de pagamento", e.getMessage());
		}

		try {
			NotaFiscalConsumidorViewModel viewNFCe = new NotaFiscalConsumidorViewModel();
			// A failed conversion releases the lock so the data can be corrected and the emission
			// tried again.
			if (!viewNFCe.converterContaGourmetEmNFCe(contaGourmet, formasPagamento).isOK()) {
				this.documentoEmEmissao = false;
				return Status.CANCEL_STATUS;
			}
			// Decided only after conversion succeeds, so a rejected conversion never marks the
			// account finalized.
			this.contaGourmet
					.setFinalizar(contaGourmet.getProdutosBaixados().size() == contaGourmet.getProdutosPentendes().size());
			// Links the generated document back to the account before the account is saved.
			viewNFCe.getNotaFiscalConsumidor().setContaGourmet(contaGourmet);
			// The account is saved before transmission is attempted, whatever transmission then
			// reports.
			viewContaGourmet.salvar(contaGourmet);
			// The transmission outcome is passed back unchanged and does not release the lock.
			return viewNFCe.transmitirNotaFiscalConsumidor();
		} catch (NullParametroNcmException e1) {
			log.error("Erro ao buscar tributação por NCM", e1);
			this.documentoEmEmissao = false;
			MessageHelper.openErrorStatus("Erro ao buscar tributação por NCM", e1.getMessage(),
					ExceptionHelper.getStackTrace(e1));
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao gerar a NFC-e", e);
			this.documentoEmEmissao = false;
			MessageHelper.openErrorStatus("Ocorreu um erro ao gerar a NFC-e",
					e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage());
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Same order of steps as emitirNFCe, except that the account is not saved through
	 * viewContaGourmet before transmission.
	 */
	public IStatus emitirCFeSAT() {

		if (!validarPreferenciasFinanceiras(CFE).isOK()) {
			return Status.CANCEL_STATUS;
		}

		if (contaGourmet.getCliente() != null) {
			if (!ClienteFornecedorHelper.validarCliForEmissao(contaGourmet.getCliente(), "")) {
				return Status.CANCEL_STATUS;
			}
		}

		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getCpfNota() 
				&& StringUtils.isEmpty(contaGourmet.getCpf())) {
			this.abrirDialogCpfNota();
		}
		
		if (documentoEmEmissao) {
			NotifierHelper.notifyWarn("Venda já concluída", "Venda está em processo de emissão!");
			return Status.CANCEL_STATUS;
		} else if (!documentoEmEmissao) {
			this.documentoEmEmissao = true;
		}

		try {
			this.lancarValorTrocoNoPagamento();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao inserir o troco na forma de pagamento", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao inserir o troco na forma de pagamento", e.getMessage());
		}

		try {
			CupomFiscalViewModel viewSat = new CupomFiscalViewModel();
			// A rejected conversion releases the lock for another attempt.
			if (!viewSat.converterContaGourmetEmCupom(contaGourmet, formasPagamento).isOK()) {
				this.documentoEmEmissao = false;
				return Status.CANCEL_STATUS;
			}
			contaGourmet
					.setFinalizar(contaGourmet.getProdutosBaixados().size() == contaGourmet.getProdutosPentendes().size());
			viewSat.getCupomFiscal().setContaGourmet(contaGourmet);
			// The result is returned unchanged and the lock stays set after this call.
			return viewSat.transmitirCupomFiscalAposSalvo(true);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao gerar a CF-e SAT", e);
			this.documentoEmEmissao = false;
			MessageHelper.openErrorStatus("Ocorreu um erro ao gerar a CF-e SAT",
					e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage());
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * The surcharge is added to the account first and then spread over the products taken down.
	 * Each item gets its share in proportion to its value. The last item gets whatever is left, so
	 * the shares add up to the full surcharge. Example: 10 over a total of 200 is 5%. Items of 150
	 * and 50 get 7.50, then the remaining 2.50. A negative amount takes a surcharge back the same
	 * way.
	 */
	public void lancarJuros(BigDecimal juros) {
		// The account total changes before the loop, regardless of how the items absorb the
		// amount.
		contaGourmet.setJuros(contaGourmet.getJuros().add(juros));

		// Counts down once per item, so the last item in produtosBaixados reaches 1 and receives
		// the remainder.
		int quantidadeItens = contaGourmet.getProdutosBaixados().size();
		BigDecimal totalJuros = BigDecimal.ZERO;

		totalJuros = juros;

		// From here juros holds a percentage of vlrTotalItens, not an amount; totalJuros keeps the
		// amount still to hand out.
		juros = MoneyHelper.dividir(juros.multiply(MoneyHelper.ONE_HUNDRED), getVlrTotalItens()); // Calculando
																									// o
																									// percentual
																									// de
																									// acréscimo

		for (ItemContaGourmet item : contaGourmet.getProdutosBaixados()) {
			BigDecimal jurosItem = BigDecimal.ZERO;
			// A single item, or the last one, takes exactly what remains, so rounding cannot leave
			// cents unassigned.
			if (quantidadeItens == 1) {
				jurosItem = totalJuros;
			} else {
				jurosItem = MoneyHelper.dividir(item.getValorTotal().multiply(juros), MoneyHelper.ONE_HUNDRED);
			}

			// Conferindo para garantir que o valor a ser atualizado não passe o
			// total de acréscimo
			if (totalJuros.abs().subtract(jurosItem.abs()).compareTo(BigDecimal.ZERO) >= 0) {
				// Taken when the share fits within the remainder by magnitude, which lets the same
				// cap work for negative amounts. Otherwise the item gets only what remains: with
				// 2.50 left and a rounded share of 2.51, it gets 2.50.
				item.setJuros(item.getJuros().add(jurosItem));
			} else {
				item.setJuros(item.getJuros().add(totalJuros));
			}

			// Same test as above, so the remainder drops to zero exactly when the item took all of
			// it.
			if (totalJuros.abs().subtract(jurosItem.abs()).compareTo(BigDecimal.ZERO) >= 0) {
				totalJuros = totalJuros.subtract(jurosItem);
			} else {
				totalJuros = BigDecimal.ZERO;
			}
			quantidadeItens--;
		}
	}

	/**
	 * Esse método faz com que os valores de troco sejam concentrados apenas em
	 * uma forma de pagamento. Não terão trocos parciais em várias formas de
	 * pagamento.
	 * 
	 */
	private void lancarValorTrocoNoPagamento() {
		// vlrTroco is negated so that change owed, stored as a negative number, becomes a positive
		// amount to place; zero or positive values leave every payment untouched.
		BigDecimal valorTrocoTemp = vlrTroco.negate();// Sempre faltante

		if (valorTrocoTemp != null && valorTrocoTemp.compareTo(BigDecimal.ZERO) > 0) {
			// Primeiro tentando lançar na forma de pagamento em dinheiro
			for (FormaPagamentoContaGourmet pgto : formasPagamento) {
				// Within each pass the first matching payment decides. If it already carries
				// exactly this change the method stops; otherwise a payment whose paid value
				// strictly exceeds the change takes it.
				if (pgto.getForma().equals(FormaPagamentoEnum.DINHEIRO)) {
					if (pgto.getTroco().compareTo(valorTrocoTemp) == 0) {
						return;// Não faz mais nada
					} else if (pgto.getValorPago().compareTo(valorTrocoTemp) > 0) {
						// valor is recomputed from valorPago rather than reduced again: with 50.00
						// paid and 5.00 change it becomes 45.00 whatever it held before.
						pgto.setTroco(valorTrocoTemp);
						pgto.setValor(pgto.getValorPago().subtract(valorTrocoTemp));
						return;
					}
				}
			}

			// Segundo tentando lançar na forma de pagamento em cheque
			for (FormaPagamentoContaGourmet pgto : formasPagamento) {
				// Reached only when no cash payment took the change; a paid value equal to the
				// change does not qualify, so 5.00 in cash against 5.00 change falls through to
				// here.
				if (pgto.getForma().equals(FormaPagamentoEnum.CHEQUE)) {
					if (pgto.getTroco().compareTo(valorTrocoTemp) == 0) {
						return;// Não faz mais nada
					} else if (pgto.getValorPago().compareTo(valorTrocoTemp) > 0) {
						pgto.setTroco(valorTrocoTemp);
						pgto.setValor(pgto.getValorPago().subtract(valorTrocoTemp));
						return;
					}
				}
			}

			// Terceiro tentando lançar na forma de pagamento em outros cartoes
			// de credito ou debito
			for (FormaPagamentoContaGourmet pgto : formasPagamento) {
				if (pgto.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO)
						|| pgto.getForma().equals(FormaPagamentoEnum.CARTAODEBITO)) {
					if (pgto.getTroco().compareTo(valorTrocoTemp) == 0) {
						return;// Não faz mais nada
					} else if (pgto.getValorPago().compareTo(valorTrocoTemp) > 0) {
						pgto.setTroco(valorTrocoTemp);
						pgto.setValor(pgto.getValorPago().subtract(valorTrocoTemp));
						return;
					}
				}
			}

			// Quarto, tentando lançar na forma de pagamentos em vales
			for (FormaPagamentoContaGourmet pgto : formasPagamento) {
				if (pgto.getForma().equals(FormaPagamentoEnum.VALE)) {
					if (pgto.getTroco().compareTo(valorTrocoTemp) == 0) {
						return;// Não faz mais nada
					} else if (pgto.getValorPago().compareTo(valorTrocoTemp) > 0) {
						pgto.setTroco(valorTrocoTemp);
						pgto.setValor(pgto.getValorPago().subtract(valorTrocoTemp));
						return;
					}
				}
			}

			// Quinto, tentando lançar na forma de pagamentos em outros caixa
			// propriamente dito
			for (FormaPagamentoContaGourmet pgto : formasPagamento) {
				// If no pass finds a qualifying payment, the method ends without placing the
				// change anywhere.
				if (pgto.getForma().equals(FormaPagamentoEnum.OUTROS)
						&& pgto.getMovimentacaoOutro().equals(MovimentacaoPagamentoOutroEnum.CAIXA)) {
					if (pgto.getTroco().compareTo(valorTrocoTemp) == 0) {
						return;// Não faz mais nada
					} else if (pgto.getValorPago().compareTo(valorTrocoTemp) > 0) {
						pgto.setTroco(valorTrocoTemp);
						pgto.setValor(pgto.getValorPago().subtract(valorTrocoTemp));
						return;
					}
				}
			}

		}

	}

	/**
	 * Returns OK only when the cash register is open and the preferences for the requested
	 * document are complete, or were completed through the dialog; each error path shows a dialog
	 * and returns CANCEL_STATUS.
	 */
	@SuppressWarnings("incomplete-switch")
	private IStatus validarPreferenciasFinanceiras(String tipoDoc) {

		// Checked first for every document type; when it returns false, no preference check runs.
		if (!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir um documento fiscal.")) {
			return Status.CANCEL_STATUS;
		}

		switch (tipoDoc) {
		case AUX:
			try {
				// This branch catches only PreferenciasInvalidasException; any other exception
				// from the check propagates to the caller.
				if (!PreferenciaHelper.isOKPreferenciaFinanceiraAuxiliarVenda()) { // Validar
																					// as
																					// preferências
																					// de
																					// emissão
																					// de
																					// cupom
					PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
					// A fresh, empty document is handed to the dialog; cancelling the dialog
					// aborts the emission.
					AuxiliarVenda aux = new AuxiliarVenda();
					if (prefViewModel.openDialog(aux) == Status.CANCEL_STATUS) { // Abrindo
																					// a
																					// dialog
																					// de
																					// dados
																					// fiscais
						return Status.CANCEL_STATUS;
					}
				}
			} catch (PreferenciasInvalidasException ex) {
				new ErroDialog(ex.getMessage()).setMensagem("Erro ao abrir Auxiliar de Vendas").open();
				log.info(ex);
				return Status.CANCEL_STATUS;
			}
			;
			return Status.OK_STATUS;
		case CFE:
			try {
				// Unlike the auxiliary branch, any exception here is caught, including failures
				// from the point-of-sale validation below.
				if (!PreferenciaHelper.isOKPreferenciaFinanceiraSAT()) { // Validar
																			// as
																			// preferências
																			// de
																			// emissão
																			// de
																			// cupom
					PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
					CupomFiscal cf = new CupomFiscal();
					if (prefViewModel.openDialog(cf) == Status.CANCEL_STATUS) { // Abrindo
																				// a
																				// dialog
																				// de
																				// dados
																				// fiscais
						return Status.CANCEL_STATUS;
					}
				}

				// Runs even when the preferences were already complete; any value it returns is
				// ignored, so only an exception stops the emission.
				ValidatorHelper.validarAberturaPontoDeVendaSATEditor(); // Validando
																		// o
																		// ponto
																		// de
																		// venda
			} catch (Exception e) {
				log.debug("Erro ao abrir ponto de venda CF-e SAT", e);
				new ErroDialog(e.getMessage()).setMensagem("Ocorreu um erro ao abrir Ponto de Venda CF-e SAT").open();
				return Status.CANCEL_STATUS;
			}
			return Status.OK_STATUS;
		case NFC:
			try {
				if (!PreferenciaHelper.isOKPreferenciaFinanceiraNFCe()) { // Validar
																			// as
																			// preferências
																			// de
																			// emissão
																			// de
																			// cupom
					PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
					NotaFiscalConsumidor nfc = new NotaFiscalConsumidor();
					if (prefViewModel.openDialog(nfc) == Status.CANCEL_STATUS) { // Abrindo
																					// a
																					// dialog
																					// de
																					// dados
																					// fiscais
						return Status.CANCEL_STATUS;
					}
				}

				// As with CF-e, only an exception thrown here cancels the emission.
				ValidatorHelper.validarAberturaPontoDeVendaNfcEditor(); // Validando
																		// o
																		// ponto
																		// de
																		// venda
			} catch (Exception e) {
				new ErroDialog(e.getMessage()).setMensagem("Ocorreu um erro ao validar a emissão de NFC-e.").open();
				log.info(e);
				return Status.CANCEL_STATUS;
			}
			return Status.OK_STATUS;
		}

		// Reached only for a tipoDoc other than the three constants.
		return Status.CANCEL_STATUS;
	}

	public boolean isDescontoAutorizado() {

		// An authorization already on the account skips the check; otherwise ValidatorHelper
		// decides.
		if (this.getContaGourmet().isDescontoAutorizado()) {
			return true;
		}

		return ValidatorHelper.verificarAplicacaoDescontoVenda();
	}

	/**
	 * Spreads a discount over itensBaixar, so getProdutosAtivos must have run first; isPercentual
	 * says whether desconto is a percentage or an amount.
	 */
	public void lancarDesconto(BigDecimal desconto, boolean isPercentual) {
		int quantidadeItens = getItensBaixar().size();
		BigDecimal totalDesconto;
		BigDecimal percentualDesconto;

		if (!isPercentual) {
			// An amount above the items total is refused with a message and nothing is applied;
			// percentages are not bounded this way.
			if (getVlrTotalItens().compareTo(desconto) < 0) {
				MessageHelper.openError("Não é possível dar " + (DecimalFormat.getCurrencyInstance().format(desconto))
						+ " de desconto!");
				return;
			}
			totalDesconto = desconto;
			// Both branches end with an amount and a percentage: 20.00 off 200.00 gives 10%, and
			// 10% of 200.00 gives 20.00.
			percentualDesconto = MoneyHelper.dividir(desconto.multiply(MoneyHelper.ONE_HUNDRED), getVlrTotalItens()); // Calculando
																														// o
																														// percentual
																														// de
																														// desconto
		} else {
			totalDesconto = MoneyHelper.dividir(MoneyHelper.multiplicar(desconto, getVlrTotalItens()),
					MoneyHelper.ONE_HUNDRED);
			percentualDesconto = desconto;
		}

		// Items of 150.00 and 50.00 at 10% get 15.00, then the 5.00 that remains.
		for (ItemContaGourmet item : getItensBaixar()) {
			BigDecimal descontoItem;
			if (quantidadeItens == 1) {
				descontoItem = totalDesconto;
			} else {
				descontoItem = MoneyHelper.dividir(item.getValorTotal().multiply(percentualDesconto),
						MoneyHelper.ONE_HUNDRED);
			}

			// Aplicando o desconto apenas se o valor restante do item
			// comportar o desconto calculado
			if (item.getValorTotal().subtract(item.getDesconto()).compareTo(descontoItem) > 0) {
				// Conferindo para garantir que o valor a ser atualizado não
				// passe o total de desconto
				if (totalDesconto.subtract(descontoItem).compareTo(BigDecimal.ZERO) >= 0) {
					// Signed comparison: a share larger than what remains is cut down to the
					// remainder, which then becomes zero.
					item.setDesconto(item.getDesconto().add(descontoItem));
				} else {
					item.setDesconto(item.getDesconto().add(totalDesconto));
				}

				if (totalDesconto.subtract(descontoItem).compareTo(BigDecimal.ZERO) >= 0) {
					totalDesconto = totalDesconto.subtract(descontoItem);
				} else {
					totalDesconto = BigDecimal.ZERO;
				}

				// Only items that took a discount count down. An item whose valorTotal minus its
				// existing desconto is not strictly above its share is skipped, and the remainder
				// moves to a later item.
				quantidadeItens--;
			}
		}
	}

	/**
	 * Works like lancarDesconto but always takes an amount, added to each item's juros. Unlike
	 * lancarJuros, it leaves the account-level juros unchanged and skips items whose value minus
	 * existing juros is not above their share.
	 */
	public void lancarAcrescimo(BigDecimal acrescimo) {
		int quantidadeItens = getItensBaixar().size();
		BigDecimal totalAcrescimo = acrescimo;
		// Percentage of vlrTotalItens: 10.00 on 200.00 is 5%, so a 150.00 item gets 7.50 and a
		// following 50.00 item, being last, gets the 2.50 left.
		BigDecimal percentualAcrescimo = MoneyHelper.dividir(acrescimo.multiply(MoneyHelper.ONE_HUNDRED),
				getVlrTotalItens()); // Calculando o percentual de acréscimo
		for (ItemContaGourmet item : getItensBaixar()) {
			BigDecimal acrescimoItem;
			if (quantidadeItens == 1) {
				acrescimoItem = totalAcrescimo;
			} else {
				acrescimoItem = MoneyHelper.dividir(item.getValorTotal().multiply(percentualAcrescimo),
						MoneyHelper.ONE_HUNDRED);
			}

			// Aplicando o acréscimo apenas se o valor do item descontados os
			// juros já lançados for maior que o acréscimo calculado
			if (item.getValorTotal().subtract(item.getJuros()).compareTo(acrescimoItem) > 0) {
				// Conferindo para garantir que o valor a ser atualizado não
				// passe o total de acréscimo
				if (totalAcrescimo.subtract(acrescimoItem).compareTo(BigDecimal.ZERO) >= 0) {
					item.setJuros(item.getJuros().add(acrescimoItem));
				} else {
					item.setJuros(item.getJuros().add(totalAcrescimo));
				}

				if (totalAcrescimo.subtract(acrescimoItem).compareTo(BigDecimal.ZERO) >= 0) {
					totalAcrescimo = totalAcrescimo.subtract(acrescimoItem);
				} else {
					totalAcrescimo = BigDecimal.ZERO;
				}

				// Counts only items that took a share, so the remainder goes to the last item that
				// passes the check.
				quantidadeItens--;
			}
		}
	}

	/**
	 * Adds the valorPago of each advance payment; an account without advances leaves vlrTotalPago
	 * at zero.
	 */
	private void carregaValorTotalAdiantado() {
		for (FormaPagamentoContaGourmet forma : contaGourmet.getFormasPagamentosAdiantados()) {
			vlrTotalPago = vlrTotalPago.add(forma.getValorPago());
		}
	}

	public ContaGourmet getContaGourmet() {
		return contaGourmet;
	}

	public void setContaGourmet(ContaGourmet contaGourmet) {
		this.contaGourmet = contaGourmet;
	}

	public List<ItemContaGourmet> getItensSelecionados() {
		return itensSelecionados;
	}

	public void setItensSelecionados(List<ItemContaGourmet> itensSelecionados) {
		this.itensSelecionados = itensSelecionados;
	}

	public List<ItemContaGourmet> getItensBaixar() {
		return itensBaixar;
	}

	public void setItensBaixar(List<ItemContaGourmet> itensBaixar) {
		this.itensBaixar = itensBaixar;
	}

	public List<FormaPagamentoContaGourmet> getFormasPagamento() {
		return formasPagamento;
	}

	public void setFormasPagamento(List<FormaPagamentoContaGourmet> formasPagamento) {
		this.formasPagamento = formasPagamento;
	}

	public BigDecimal getVlrTotalItens() {
		return vlrTotalItens;
	}

	public void setVlrTotalItens(BigDecimal vlrTotalItens) {
		// Rounded to two places, like the value built by getProdutosAtivos; setVlrTotalPago stores
		// its argument unrounded.
		this.vlrTotalItens = MoneyHelper.arredondarDuasCasas(vlrTotalItens);
	}

	public BigDecimal getVlrTotalPago() {
		return vlrTotalPago;
	}

	public void setVlrTotalPago(BigDecimal vlrTotalPago) {
		this.vlrTotalPago = vlrTotalPago;
	}

	public BigDecimal getVlrTroco() {
		return vlrTroco;
	}

	public void setVlrTroco(BigDecimal vlrTroco) {
		this.vlrTroco = vlrTroco;
	}

}
