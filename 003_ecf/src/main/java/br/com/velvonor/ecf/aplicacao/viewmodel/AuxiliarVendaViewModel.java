/*
 * Handles sales documents built on the inherited auxiliarVenda field: it validates and saves them,
 * keeps their totals in step with their items, and turns saved sales into cash movements and
 * receivables. The same field is read directly and through getAuxiliarVenda(). Most helpers mutate
 * the items and then recalculate the sale-level totals. The gourmet-account and delivery paths run
 * in a fixed order: build a fresh sale, call salvarRegistro, then run gerarContaPagamento,
 * finalization and printing only if the save returned OK. Cancellation runs the reverse path. It
 * cancels or reverses money flows, restores client credit and vouchers, saves, then handles linked
 * orders and deliveries.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowAuxiliarVendaCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowAuxiliarVendaGerencialCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.AuxiliarVendaService;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.LoteSenhaPainelService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoSaidaService;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.SenhaPainelService;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoSaida;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.StatusCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.AdicionalItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ParcelaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.delivery.AdicionalItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.FormaPagamentoDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ParcelaPagamentoDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.StatusDeliveryEnum;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ParcelaPagamentoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.MovimentacaoPagamentoOutroEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.LoteSenhaPainel;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.SenhaPainel;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.ecf.telas.dialogs.InformarCpfPdvDialog;
import br.com.velvonor.ecf.telas.dialogs.SelecionaGrupoDespesaReceitaDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDetailsDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.emissordoc.aplicacao.enuns.FormaPagamentoDocumentoFiscalEnum;

import com.google.common.collect.Lists;
import com.ibm.icu.text.DecimalFormat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.persistence.RollbackException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * Inherits the persistence methods (salvar, find, validar) and the current sale state from
 * AuxiliarVendaService. Every instance method here reads or rewrites that shared sale.
 */
public class AuxiliarVendaViewModel extends AuxiliarVendaService {

	/**
	 * Change typed in by the user. setarTroco only acts when this is negative: -3.50 becomes a
	 * sale troco of 3.50. Zero or positive values leave the sale's troco untouched.
	 */
	private BigDecimal valorTroco = BigDecimal.ZERO;
	/**
	 * Shared panel-password service used by verificarSenhaPainel. getSenhaAuxiliarVenda builds its
	 * own local instance instead.
	 */
	private SenhaPainelService serviceSenhaPainel = new SenhaPainelService();
	
	/**
	 * Starts empty and is handed out by reference through getListaProdutos, so callers see and
	 * change this same list.
	 */
	private List<Produto> listaProdutos = new ArrayList<>();
	/**
	 * Null until provisionarContaPagarReceber or cancelarAuxiliarVenda assigns a new view model.
	 * Each of those calls replaces the previous one.
	 */
	private ContaPagarReceberViewModel contaViewModel;

	private Logger log = Logger.getLogger(AuxiliarVendaViewModel.class);
	/**
	 * Used both as the log message and as the dialog title for every failure caught in
	 * salvarRegistro.
	 */
	private static String ERROR_EXCEPTION = "Erro ao cadastrar/atualizar Auxiliar de venda no banco.";

	public void setValorTroco(BigDecimal valor) {
		this.valorTroco = valor;
	}

	public BigDecimal getValorTroco() {
		return valorTroco;
	}

	public List<Produto> getListaProdutos() {
		return listaProdutos;
	}

	/**
	 * Runs the pre-save checks in order, fills in the derived fields, then saves. It returns
	 * OK_STATUS only when validarCampos passes, no dialog is cancelled, and salvar and the voucher
	 * update finish without throwing. Every early exit and every caught exception returns
	 * CANCEL_STATUS after a notification or dialog. validarCampos can change the sale, for example
	 * the vendedor and the troco, before anything is persisted.
	 */
	public IStatus salvarRegistro() {
		try {
			if (!validarCampos()){
				return Status.CANCEL_STATUS;
				
			}
			// When at least one payment is a bank slip, the customer must pass the emission check.
			// An empty string is passed as the second argument.
			if ((FormaPagamentoViewModel.getNumeroPagamentos(FormaPagamentoEnum.BOLETO_BANCARIO,
					getAuxiliarVenda().getFormasPagamento()) > 0
					&& !ClienteFornecedorHelper.validarCliForEmissao(getAuxiliarVenda().getClienteFornecedor(),
							""))) {
				return Status.CANCEL_STATUS;
			}
			// The register is bound at save time, so the sale is tied to whatever register the
			// logged user has open at that moment. This can differ from the one set when the sale
			// was created.
			getAuxiliarVenda().setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());
			for (ProdutoAuxiliarVenda produtoAux : getAuxiliarVenda().getProdutosAtivos()) {
				// Each active item's product is refreshed before validar runs on the item. Term
				// sales also overwrite the item price with the term price first, so the validated
				// and saved item carries valorPrazo as its valor.
				EntityManagerHelper.refresh(produtoAux.getProduto());
				if (auxiliarVenda.isVendaAPrazo()) {
					produtoAux.setValor(produtoAux.getValorPrazo());
				}
				validar(produtoAux);
			}
			// The revenue group is mandatory. When none is set, the user must pick one, and
			// closing the dialog without a choice aborts the save with CANCEL_STATUS.
			if ((auxiliarVenda.getGrupo() == null)) {
				SelecionaGrupoDespesaReceitaDialog dialog = new SelecionaGrupoDespesaReceitaDialog();
				dialog.open();
				if (dialog.getGrupo() == null) {
					return Status.CANCEL_STATUS;
				}
				auxiliarVenda.setGrupo(dialog.getGrupo());
			}
			// Runs before salvar so the installment summary is persisted with the sale. Each call
			// appends again, so saving the same object twice repeats the text.
			verificarParcelasDadosAdicionais();
			salvar();
			// Voucher observations are updated only after salvar returned without throwing, so
			// they always refer to a stored sale.
			atualizaObservacoesVale();
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (RollbackException e) {
			java.sql.SQLException ex = ExceptionHelper.getNextException(e);
			log.error(ERROR_EXCEPTION, ex == null ? e : ex);
			if (e.getMessage().contains("idx_consig")) {
				MessageHelper.openErrorStatus(ERROR_EXCEPTION, "Condicional de origem j\u00e1 finalizada");
			} else {
				MessageHelper.openErrorStatus(ERROR_EXCEPTION, ex == null ? e.getMessage() : ex.getMessage(),
						ExceptionHelper.getStackTrace(e));
			}
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error(ERROR_EXCEPTION, e);
			MessageHelper.openErrorStatus(ERROR_EXCEPTION, e.getMessage(), ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Only payments of form VALE are touched. Each one passes the sale and its voucher to the
	 * credit-entry view model.
	 */
	private void atualizaObservacoesVale() {
		//atualiza as observacoes dos vales usados como forma de pagamento
		for (FormaPagamentoAuxiliarVenda forma : auxiliarVenda.getFormasPagamento()) {
			if (forma.getForma().equals(FormaPagamentoEnum.VALE)) {
				new MovimentacaoCreditoEntradaViewModel().atualizarObservacaoVale(auxiliarVenda,
						forma.getVale());
			}
		}
	}

	/**
	 * Returns false after notifying the user, or after a dialog is declined, at the first failed
	 * rule. The rules are checked in this order: entity validation, open register, seller, sale
	 * date, at least one item, CPF/CNPJ, payment presence, overdue-crediario password, and paid
	 * total covering the sale total. Entity validation throws instead of returning false.
	 */
	private boolean validarCampos() throws ValidationException {
		validar(getAuxiliarVenda());
		// abrirCaixa receives the message to show. A false result aborts the save.
		if (!CaixaHelper.abrirCaixa("Seu caixa est\u00e1 fechado. Abra-o primeiro para depois emitir um auxiliar de venda.")) {
			return false;
		}
		// Applies only when the company preference asks to alert about the seller. Picking a
		// seller in the dialog fills it in, and cancelling the dialog stops the save.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isAlertarVendedor() && getAuxiliarVenda().getVendedor() == null) {
			Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
			if (funcionario == null) {
				NotifierHelper.notifyWarn("Aten\u00e7\u00e3o!", "Insira um vendedor!");
				return false;	
			}
			getAuxiliarVenda().setVendedor(funcionario);
		}
		// Both dates have their hours zeroed, so a sale dated later today passes. A sale dated
		// tomorrow fails: tomorrow 00:00 is after today 00:00.
		if (DateHelper.zerarHoras(getAuxiliarVenda().getDataVenda()).after(
				DateHelper.zerarHoras(new Date()))) {
			NotifierHelper.notifyErro("Ocorreu um erro",
					"A data da venda n\u00e3o pode ser superior a data atual");
			return false;
		}
		// Checks the full item list returned by getProdutos, not only the active items used later
		// in salvarRegistro.
		if (getAuxiliarVenda().getProdutos().isEmpty()) {
			NotifierHelper
					.notifyErro(
							"Ocorreu um erro",
							"N\u00e3o foi adicionado nenhum produto a venda. Adicione ao menos um item ao auxiliar de venda");
			return false;
		}
		// The CPF/CNPJ is checked only when it is not blank. An invalid one returns false without
		// a notification from this method.
		if(StringUtils.isNotBlank(getAuxiliarVenda().getCpfCliente())){
			if(!ValidatorHelper.isCpfCnpjValido(getAuxiliarVenda().getCpfCliente())){
				return false;
			}
		}
		// Payments may be absent only when every item's valor is zero, as decided by
		// isTotalZerado.
		if (!isTotalZerado()) {
			if (getAuxiliarVenda().getFormasPagamento() == null
					|| getAuxiliarVenda().getFormasPagamento().isEmpty()) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe a forma de pagamento da venda!");
				return false;
			}
		}
		// Set when any payment is CREDIARIO. The labelled break stops at the first match.
		boolean ehCrediario = false;
		quebra: for (FormaPagamentoAuxiliarVenda forma : getAuxiliarVenda().getFormasPagamento()) {
			if (forma.getForma().equals(FormaPagamentoEnum.CREDIARIO)) {
				ehCrediario = true;
				break quebra;
			}
		}
		// Applies only to crediario sales with the matching preference enabled. The password
		// dialog is opened only when the customer has an overdue account.
		if (ehCrediario && PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaVendaClienteCrediarioVencido()) {
			ContaPagarReceberService service = new ContaPagarReceberService();
			if (service.temContaVencida(getAuxiliarVenda().getClienteFornecedor())) {
				 SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CONTA_VENCIDA);
				 // Any result other than OK from the password dialog, such as cancel or close,
				 // blocks the sale for a customer with overdue bills.
				 if (solicitacaoSenha.open() != Dialog.OK) {
					 return false;
				 }
			}
		}
		// The change is posted into the payments before the payments are summed, so the sum below
		// already includes the effect of lancarValorTrocoNoPagamento.
		setarTroco();
		BigDecimal totalPago = BigDecimal.ZERO;
		for (FormaPagamentoAuxiliarVenda pgto : getAuxiliarVenda().getFormasPagamento()) {
			totalPago = totalPago.add(pgto.getValorPago());
		}
		// Only underpayment fails. The total is rounded to two decimals first, so 100.004 against
		// 100.00 paid passes, and 100.00 against 99.99 paid fails. Paying more than the total is
		// accepted here.
		if (MoneyHelper.arredondarDuasCasas(getAuxiliarVenda().getValorTotalDocumento()).compareTo(totalPago) > 0) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Valor total pago \u00e9 diferente do total da venda!");
			return false;
		} 
		return true;
	}

	/**
	 * Public so screens can post the change before saving. Because it is also called inside
	 * validarCampos, a negative valorTroco is posted into the payments on every validation pass.
	 */
	public void setarTroco() {
		if (valorTroco.compareTo(BigDecimal.ZERO) >= 0)
			return;
		auxiliarVenda.setTroco(valorTroco.negate());
		FormaPagamentoViewModel.lancarValorTrocoNoPagamento(auxiliarVenda, auxiliarVenda.getTroco());
	}

	/**
	 * Creates one cash entry per payment whose form is neither CREDITOCLIENTE nor VALE and whose
	 * movement is not yet generated. It prints any change voucher attached to a VALE payment.
	 * Change is recorded as a separate cash movement only when troco is positive and no change
	 * voucher was printed.
	 */
	public void gerarMovimentacao() {
		boolean isValeTroco = false;
		for (FormaPagamentoAuxiliarVenda pgto : getAuxiliarVenda().getFormasPagamento()) {
			if ((!pgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)
					&& !pgto.getForma().equals(FormaPagamentoEnum.VALE)) && !pgto.isMovimentacaoGerada()) {
				movimentacaoNoCaixa(pgto);
			}
			if (pgto.getForma().equals(FormaPagamentoEnum.VALE) && (pgto.getVale() != null) && (pgto.getVale().getValeTroco() != null)) {
				new MovimentacaoCreditoEntradaViewModel().imprimirValeCliente(pgto.getVale().getValeTroco(), true);
				isValeTroco = true;
			}
		}
		// When any VALE payment had a change voucher, isValeTroco suppresses the cash change
		// movement. The change then exists only as that voucher.
		if ((getAuxiliarVenda().getTroco() != null)
				&& (getAuxiliarVenda().getTroco().compareTo(BigDecimal.ZERO) > 0) && (!isValeTroco)) {
			new MovimentacaoCaixaService().gerarMovimentacaoTrocoAuxiliarVenda("Troco para cliente referente"
					+ " a pagamento de Auxiliar de Venda N\u00ba:" + getAuxiliarVenda().getId(), "TR",
					getAuxiliarVenda().getTroco(), getAuxiliarVenda());
		}
	}

	
	/**
	 * Builds one summary per payment that has installments, for example "<form description> - 3
	 * parcelas", or "parcela" for a single one. Several summaries are joined with " - ". When
	 * dadosAdicionais already holds text, the new summary is appended after " - ". Payments
	 * without installments add nothing.
	 */
	public void verificarParcelasDadosAdicionais() {
		if ((getAuxiliarVenda().getFormasPagamento() == null)
				|| (getAuxiliarVenda().getFormasPagamento().isEmpty())) {
			return;
		}
		for (FormaPagamentoAuxiliarVenda forma : getAuxiliarVenda().getFormasPagamento()) {
			if ((forma.getParcelas() != null) && (!forma.getParcelas().isEmpty())) {
				StringBuilder dadosAdicionais = new StringBuilder();
				dadosAdicionais.append(forma.getForma().getDescricaoForma() + " - "
						+ forma.getParcelas().size()
						+ (forma.getParcelas().size() > 1 ? " parcelas" : " parcela"));
				if (auxiliarVenda.getDadosAdicionais() == null) {
					auxiliarVenda.setDadosAdicionais(dadosAdicionais.toString());
				}
				else {
					auxiliarVenda.setDadosAdicionais(getAuxiliarVenda().getDadosAdicionais()
							+ " - " + dadosAdicionais.toString());
				}
			}
		}
	}

	/**
	 * Posts the change into the payments, then handles each payment not skipped by the rules
	 * below. Payments with installments become provisioned receivables, one per installment. Other
	 * payments are settled directly, except CREDITOCLIENTE and VALE, which create no account here.
	 */
	public void gerarContaPagamento() {
		FormaPagamentoViewModel.lancarValorTrocoNoPagamento(auxiliarVenda, auxiliarVenda.getTroco());
		for ( FormaPagamentoAuxiliarVenda pgto : getAuxiliarVenda().getFormasPagamento()) {
			// Skipped: payments whose movement was already generated, SEM_PAGAMENTO, OUTROS
			// without a movement choice or set to NAO_MOVIMENTAR, and payments whose fiscal form
			// is CREDITO_CLIENTE. That last check uses getFormaPagamento, a different enum from
			// getForma.
			if (pgto.isMovimentacaoGerada()
					|| pgto.getForma().equals(FormaPagamentoEnum.SEM_PAGAMENTO)
					|| (pgto.getForma().equals(FormaPagamentoEnum.OUTROS)
							&& (pgto.getMovimentacaoOutro() == null
							|| pgto.getMovimentacaoOutro().equals(MovimentacaoPagamentoOutroEnum.NAO_MOVIMENTAR)))
					|| pgto.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.CREDITO_CLIENTE)) {
				continue;
			}

			// Installments take precedence. A payment with installments is never settled directly,
			// even if its form would otherwise qualify.
			if ((pgto.getParcelas() != null) && !pgto.getParcelas().isEmpty()) {
				FormaPagamentoViewModel.provisionarContasPorParcela(pgto, pgto.getParcelas());
			} else if(!pgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)
					&& !pgto.getForma().equals(FormaPagamentoEnum.VALE)) {
				baixarContaPagarReceber(pgto);
			}
			// imprime o vale troco gerado pelo vale usado como forma de pagamento
			if ((pgto.getForma().equals(FormaPagamentoEnum.VALE)) && (pgto.getVale() != null) && (pgto.getVale().getValeTroco() != null)) {
				new MovimentacaoCreditoEntradaViewModel().imprimirValeCliente(pgto.getVale().getValeTroco(), true);
			}
		}
	}

	/**
	 * Records an entry movement of code "V" for the paid amount. When the sale has a customer, "
	 * para <nomeFantasia>" is appended to the payment's motive.
	 */
	private void movimentacaoNoCaixa(FormaPagamentoAuxiliarVenda pgto) {
		MovimentacaoCaixaService movimentacaoService = new MovimentacaoCaixaService();
		if (getAuxiliarVenda().getClienteFornecedor() != null) {
			movimentacaoService.gerarVenda("V", pgto.getValorPago(),
					pgto.getMotivoMovimentacao() + " para "
							+ getAuxiliarVenda().getClienteFornecedor().getNomeFantasia(),
					MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, getAuxiliarVenda(), pgto.getForma());
		} else {
			movimentacaoService.gerarVenda("V", pgto.getValorPago(), pgto.getMotivoMovimentacao(),
					MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, getAuxiliarVenda(), pgto.getForma());
		}
	}

	/**
	 * Passing any argument marks a service-fee reset: item fees already above zero are zeroed
	 * before being recomputed. The last argument is then used as the fee mode by
	 * inserirTaxaServicoItem. The method recomputes each item's acrescimo, total and fees, sums
	 * the sale totals, and writes them back. It returns the summed item value, which can differ
	 * from the valor stored on a term sale.
	 */
	public BigDecimal recalcularValorVenda(String... taxaServicoSelecionado) {
		BigDecimal valor = BigDecimal.ZERO;
		BigDecimal desconto = BigDecimal.ZERO;
		BigDecimal juros = BigDecimal.ZERO;
		BigDecimal acrescimo = BigDecimal.ZERO;
		BigDecimal taxaEntrega = auxiliarVenda.getValorTaxaEntrega();
		// A 1-based position, passed on so a fixed-amount service fee can be split by item
		// position.
		int indiceAtual = 0;
		for (ProdutoAuxiliarVenda pav : auxiliarVenda.getProdutos()) {
			indiceAtual++;
			// Items without a quantity are treated as one unit from here on. The default is
			// written into the item.
			if (pav.getQuantidade() == null) {
				pav.setQuantidade(BigDecimal.ONE);
			}
			
			// zera a taxa de serviço já lançada no item
			if(taxaServicoSelecionado.length > 0 && pav.getValorTaxaServico().compareTo(BigDecimal.ZERO)>0){
				pav.setValorTaxaServico(BigDecimal.ZERO);
			}
			// recalcula a taxa de serviço do item
			inserirTaxaServicoItem(pav,indiceAtual, taxaServicoSelecionado);
			pav.setAcrescimo(pav.getAcrescimosCalculado());
			pav.setValorTotal(pav.calcularTotalItem(auxiliarVenda.isVendaAPrazo()));
			// inserindo a taxa de entrega referente ao item
			pav.setValorTaxaEntrega(taxaEntrega);
			if (auxiliarVenda.isVendaAPrazo()){
				BigDecimal descontoItem = pav.getDescontoPrazo() != null ? pav.getDescontoPrazo() : BigDecimal.ZERO;
				desconto = desconto.add(descontoItem);
				// Term sales sum the term price times quantity, minus the term discount, plus
				// acrescimo. For example, valorPrazo 12 × 2 − 1 + 0.50 gives 23.50. Interest is
				// not summed on this path, so the sale's juros is set to zero.
				valor = valor.add((pav.getValorPrazo().multiply(pav.getQuantidade())).subtract(descontoItem).add(pav.getAcrescimo()));
			} else{
				desconto = desconto.add(pav.getDesconto() != null ? pav.getDesconto() : BigDecimal.ZERO);
				juros = juros.add((pav.getJuros() != null ? pav.getJuros() : BigDecimal.ZERO));
				// Cash sales sum the item totals just computed by calcularTotalItem. Discount and
				// interest are collected separately for the sale fields.
				valor = valor.add(pav.getValorTotal());
			}
			acrescimo = acrescimo.add((pav.getAcrescimo() != null ? pav.getAcrescimo() : BigDecimal.ZERO));
		}
		inserirTaxaEntregaItem(auxiliarVenda);
		// On a term sale, a non-zero sale-level valorPrazo takes precedence over the summed value.
		// Cash sales always store the summed value.
		auxiliarVenda.setValor(auxiliarVenda.isVendaAPrazo() ? (auxiliarVenda.getValorPrazo().compareTo(BigDecimal.ZERO) != 0 ? auxiliarVenda.getValorPrazo() : valor) : valor);
		auxiliarVenda.setDesconto(desconto);
		auxiliarVenda.setJuros(juros);
		auxiliarVenda.setAcrescimo(acrescimo);
		auxiliarVenda.setValorTaxaEntrega(taxaEntrega);
		return valor;
	}

	/**
	 * Totals the sale at term prices. Each item uses its own valorPrazo, then the product's
	 * valorAPrazo, then the unit price. For example, a null item term price, a product term price
	 * of 15 and quantity 2 give 30. The service-fee percentage and the delivery fee are then added
	 * when present.
	 */
	private BigDecimal calcularTotalPrazo() {
		BigDecimal total = BigDecimal.ZERO;
		for (ProdutoAuxiliarVenda item : getAuxiliarVenda().getProdutos()) {
			total = total.add(((item.getValorPrazo() != null) ? item.getValorPrazo()
					: (item.getProduto().getValorAPrazo() != null) ? item.getProduto().getValorAPrazo()
							: item.getValorUnitario()).multiply(item.getQuantidade()));
		}
		if (getAuxiliarVenda().getTaxaServico() != null) {
			total = total.add(MoneyHelper.calcularValorPercentual(total,
					getAuxiliarVenda().getTaxaServico()));
		}
		if (getAuxiliarVenda().getValorTaxaEntrega() != null) {
			total = MoneyHelper.somar(total, getAuxiliarVenda().getValorTaxaEntrega());
		}
		return total;
	}

	/**
	 * Sums the quantities of items whose product equals produto. The kit branch also requires the
	 * same product, so any item of that product is counted whether or not it came from kitProduto.
	 * An empty sale gives zero.
	 */
	public BigDecimal getQuantidadeProdutoVenda(Produto produto, Produto kitProduto) {
		BigDecimal qtde = BigDecimal.ZERO;
		if (!auxiliarVenda.getProdutos().isEmpty()) {
			for (ProdutoAuxiliarVenda item : auxiliarVenda.getProdutos()) {
				if (item.getProduto().equals(produto) || ((item.getKitProduto() != null) && item.getKitProduto().equals(kitProduto) && item.getProduto().equals(produto))) {
					qtde = qtde.add(item.getQuantidade());
				}
			}
		}
		return qtde;
	}

	public void recalcularValorTaxaEntrega() {
		BigDecimal taxaEntrega = auxiliarVenda.getValorTaxaEntrega();
		auxiliarVenda.setValorTaxaEntrega(taxaEntrega);
	}

	/**
	 * Adds one item to the running totals: valor grows by the item total minus its discount plus
	 * its acrescimo. With valor 50 and an item total of 20, discount 2 and acrescimo 1, valor
	 * becomes 69. A null sale valor starts the sum from the item alone. The item's discount and
	 * acrescimo are also added to the sale's fields.
	 */
	public void atualizarValorVenda(ProdutoAuxiliarVenda prod) {
		BigDecimal valor;
		if (auxiliarVenda.getValor() != null) {
			valor = auxiliarVenda.getValor().add(
					MoneyHelper.subtrair(prod.getValorTotal(), (prod.getDesconto() != null ? prod.getDesconto()
							: BigDecimal.ZERO)));
		} else {
			valor = MoneyHelper.subtrair(prod.getValorTotal(), (prod.getDesconto() != null ? prod.getDesconto()
					: BigDecimal.ZERO));
		}
		valor = valor.add((prod.getAcrescimo() != null ? prod.getAcrescimo() : BigDecimal.ZERO));
		auxiliarVenda.setValor(valor);
		auxiliarVenda.setDesconto(auxiliarVenda.getDesconto().add(prod.getDesconto()));
		auxiliarVenda.setAcrescimo(auxiliarVenda.getAcrescimo().add(prod.getAcrescimo()));
	}

	/**
	 * Returns the label "Auxiliar Venda Nº: <id>" for the sale linked to the consignment return,
	 * or null when no sale is found.
	 */
	public static String retornaDocumentoConsignacaoDevolucao(ConsignacaoDevolucao c) {
		AuxiliarVendaService service = new AuxiliarVendaService();
		AuxiliarVenda av = service.findByConsignacaoDevolucao(c);
		if (av != null)
			return "Auxiliar Venda N\u00ba: " + av.getId();
		else {
			return null;
		}
	}

	/**
	 * The lookup by id runs a second time to build the label from the result's toString. When
	 * nothing is found, the empty string makes the method return null.
	 */
	public static String retornaDocumentoConsignacaoDevolucao(Long id) {
		String auxiliar = new AuxiliarVendaService().findByConsignacaoDevolucao(id) != null ? new AuxiliarVendaService()
				.findByConsignacaoDevolucao(id).toString() : "";
		if ((auxiliar != null) && (!auxiliar.trim().isEmpty())) {
			return "Auxiliar Venda N\u00ba: " + auxiliar;
		}
		return null;
	}

	/**
	 * The settlement itself is delegated to FormaPagamentoViewModel. The log line only follows a
	 * call that did not throw.
	 */
	public void baixarContaPagarReceber(FormaPagamentoAuxiliarVenda pgto) {
		FormaPagamentoViewModel.baixarContas(pgto);
		log.info("Valor do auxiliar de vendas lan\u00e7ado ao contas com sucesso!");
	}

	/**
	 * Creates and saves one receivable per installment, each with its own next document number.
	 * Card payments use the card machine's bank account as the settlement account, so they need a
	 * machine. Only crediario receivables are collected, and their promissory notes are printed or
	 * previewed once the loop ends. A crediario payment without installments prints from an empty
	 * list.
	 */
	@Deprecated
	public void provisionarContaPagarReceber(FormaPagamentoAuxiliarVenda pgto) {
		contaViewModel = new ContaPagarReceberViewModel();
		List<ContaPagarReceber> contas = Lists.newArrayList();
		if ((pgto.getParcelas() != null) && !pgto.getParcelas().isEmpty()) {
			for (ParcelaPagamentoAuxiliarVenda parcela : pgto.getParcelas()) {
				ContaPagarReceber contaPagarReceber = new ContaPagarReceber();
				contaPagarReceber.setContaBaixa((pgto.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO)
						|| pgto.getForma().equals(FormaPagamentoEnum.CARTAODEBITO)) ? pgto.getMaquinaCartao()
						.getContaBancaria() : null);
				contaPagarReceber.setNatureza(auxiliarVenda.getNatureza());
				contaPagarReceber.setAuxiliarVenda(auxiliarVenda);
				contaPagarReceber.setFormaPagamento(pgto.getForma());
				contaPagarReceber.setDtEmissaoNfce(new Date());
				contaPagarReceber.setDataVencimento(parcela.getDataVencimento());
				contaPagarReceber.setTipo(PagarReceberEnum.RECEBER);
				contaPagarReceber.setClienteFornecedor(pgto.getClifor());
				contaPagarReceber.setEmpresa(EmpresaHelper.getEmpresaLogada());
				// define a origem da conta para que o campo não fique nulo
				contaPagarReceber.setOrigem(new OrigemService()
						.findByDescricao("Auxiliar de Venda"));
				contaPagarReceber.setGrupoDespesaReceita(auxiliarVenda.getGrupo());
				contaPagarReceber.setObservacao("Conta oriunda de auxiliar de venda");
				contaPagarReceber.setNrParcela(parcela.getNumeroParcela());
				contaPagarReceber.setValor(parcela.getValor());
				contaPagarReceber.setNumeroDocumento(contaViewModel.getProximoNumDocumento());
				contaViewModel.salvar(contaPagarReceber);
				if (pgto.getForma().equals(FormaPagamentoEnum.CREDIARIO)) {
					contas.add(contaPagarReceber);
				}
			}
		}
		if (pgto.getForma().equals(FormaPagamentoEnum.CREDIARIO)) {
			ParametroImpressaoHelper.imprimirOuVisualizarPromissorias(contas);
		}
	}

	public BigDecimal buscarContasProvisionadaCliente(AuxiliarVenda aux) {
		return new ContaPagarReceberService().getTotalAReceberCliente(aux, null);
	}

	/**
	 * Takes the discount as an absolute amount or as a percentage and derives the other value from
	 * the sale valor. It then spreads the discount over the items in proportion to their totals.
	 * An absolute discount larger than the sale valor is rejected with a notification. For
	 * example, 20 off a valor of 200 is 10%. Items of 120 and 80 get 12 and then the remaining 8,
	 * because the last counted item takes whatever is left.
	 */
	public void lancarDesconto(BigDecimal desconto, boolean isPercentual) {
		int quantidadeItens = auxiliarVenda.getProdutos().size();
		BigDecimal totalDesconto;
		BigDecimal percentualDesconto;
		if (!isPercentual) {
			if(auxiliarVenda.getValor().compareTo(desconto)<0){
				NotifierHelper.notifyErro("Ocorreu um erro",
						"Não é possível dar " + DecimalFormat.getCurrencyInstance().format(desconto) + " de desconto!");
				return;
			}
			totalDesconto = desconto;
			percentualDesconto = MoneyHelper.dividir(desconto.multiply(MoneyHelper.ONE_HUNDRED),
					auxiliarVenda.getValor());
		} else {
			totalDesconto = MoneyHelper.dividir(
					MoneyHelper.multiplicar(desconto, auxiliarVenda.getValor()),
					MoneyHelper.ONE_HUNDRED);
			percentualDesconto = desconto;
		}
		for (ProdutoAuxiliarVenda item : auxiliarVenda.getProdutos()) {
			BigDecimal descontoItem;
			// When only one item is still counted, it receives the remaining total instead of a
			// percentage share. This absorbs rounding from earlier shares.
			if (quantidadeItens == 1) {
				descontoItem = totalDesconto;
			} else {
				descontoItem = MoneyHelper.dividir(item.getValorTotal().multiply(percentualDesconto),
						MoneyHelper.ONE_HUNDRED);
			}
			// An item is discounted only if its remaining value exceeds its share. A skipped item
			// does not decrement quantidadeItens, so a later item can become the one that takes
			// the remainder.
			if (item.getValorTotal().subtract(item.getDesconto()).compareTo(descontoItem) > 0) {
				// Caps the item's discount at the remaining total, so the amounts handed out never
				// exceed the requested discount.
				if (totalDesconto.subtract(descontoItem).compareTo(BigDecimal.ZERO) >= 0) {
					item.setDesconto(item.getDesconto().add(descontoItem));
				} else {
					item.setDesconto(item.getDesconto().add(totalDesconto));
				}
				// Totals are recalculated after each item. The percentage was fixed from the valor
				// before the loop, so later shares still use the original percentage.
				recalcularValorVenda();
				if (totalDesconto.subtract(descontoItem).compareTo(BigDecimal.ZERO) >= 0) {
					totalDesconto = totalDesconto.subtract(descontoItem);
				} else {
					totalDesconto = BigDecimal.ZERO;
				}
				quantidadeItens--;
			}
		}
	}

	/**
	 * Builds one line of installment text. Crediario payments list their installments as "Nº n -
	 * date - amount". Boleto payments list the boletos generated for this sale's receivables,
	 * using their formatted nosso número. Segments from different payments are concatenated with
	 * no separator between them.
	 */
	public String getParcelasString(AuxiliarVenda aux) {
		StringBuilder parcelas = new StringBuilder();
		for (FormaPagamentoAuxiliarVenda forma : aux.getFormasPagamento()) {
			if (forma.getForma().equals(FormaPagamentoEnum.CREDIARIO)) {
				if ((forma.getParcelas() == null) || forma.getParcelas().isEmpty()) {
					continue;
				}
				ParcelaPagamentoAuxiliarVenda ultima = forma.getParcelas().get(
						forma.getParcelas().size() - 1);
				for (ParcelaPagamentoAuxiliarVenda parcela : forma.getParcelas()) {
					parcelas.append("N\u00ba "
							+ parcela.getNumeroParcela()
							+ " - "
							+ FormatterHelper.formatDate(parcela.getDataVencimento())
							+ " - "
							+ NumberFormat.getCurrencyInstance().format(
									parcela.getValor()));
					// The separator is skipped for any installment equal to the last one, so the
					// text ends without a trailing " | ".
					if (!parcela.equals(ultima)) {
						parcelas.append(" | ");
					}
				}
			} else if (forma.getForma().equals(FormaPagamentoEnum.BOLETO_BANCARIO)) {
				List<ContaPagarReceber> contas = new ContaPagarReceberService()
						.getContasAuxiliarVendas(aux);
				if ((contas == null) || contas.isEmpty()) {
					continue;
				}
				// Here the separator depends on position. i advances only for receivables that
				// have a boleto, while size counts every receivable.
				int size = contas.size();
				int i = 1;
				for (ContaPagarReceber conta : contas) {
					if (conta.getBoletoGerado() == null) {
						continue;
					}
					parcelas.append("N\u00ba "
							+ conta.getBoletoGerado().getNossoNumeroFormatado()
							+ " - "
							+ FormatterHelper.formatDate(conta.getBoletoGerado()
									.getDataVencimento())
							+ " - "
							+ NumberFormat.getCurrencyInstance().format(
									conta.getBoletoGerado().getValorBoleto()));
					if (size != i) {
						parcelas.append(" | ");
					}
					i++;
				}
			}
		}
		return parcelas.toString();
	}

	/**
	 * Reprices every item from the table and feeds each one to atualizarValorVenda. The final
	 * recalcularValorVenda then rebuilds valor, desconto and acrescimo from the items, replacing
	 * the running sums.
	 */
	public void setarTabelaPreco(TabelaPreco tabelaPreco) {
		auxiliarVenda.setTabelaPreco(tabelaPreco);
		for (ProdutoAuxiliarVenda produto : auxiliarVenda.getProdutos()) {
			produto.setValor(TabelaPrecoHelper.calcularValorProduto(produto.getProduto(),
					tabelaPreco));
			produto.setValorTotal(produto.getValor().multiply(produto.getQuantidade()));
			atualizarValorVenda(produto);
		}
		recalcularValorVenda();
	}

	/**
	 * Resets each item to the product's commercial unit price, rounded to two decimals, and
	 * rebuilds valor from zero through atualizarValorVenda. No full recalculation follows. The
	 * sale's desconto and acrescimo keep their previous values, and the items' discounts and
	 * acrescimos are added on top.
	 */
	public void removerTabelaPreco() {
		auxiliarVenda.setTabelaPreco(null);
		auxiliarVenda.setValor(BigDecimal.ZERO);
		for (ProdutoAuxiliarVenda produto : auxiliarVenda.getProdutos()) {
			produto.setValor(MoneyHelper.arredondarDuasCasas(produto.getProduto()
					.getValorUnitarioComercial()));
			produto.setValorTotal(produto.getValor().multiply(produto.getQuantidade()));
			atualizarValorVenda(produto);
		}
	}

	/**
	 * The panel password found for the sale is passed to the receipt commands.
	 */
	public Integer getSenhaAuxiliarVenda(AuxiliarVenda auxiliar) {
		SenhaPainelService serviceSenhaPainel = new SenhaPainelService();
		return serviceSenhaPainel.getSenhaAuxiliarVenda(auxiliar);
	}
	@SuppressWarnings("unused")
	public void inserirTaxaServicoItem(ProdutoAuxiliarVenda apa,int itemAtual, String... taxaServicoSelecionado) {
		String selecionado = "";
		for (String taxaSelecionado : taxaServicoSelecionado) {
			selecionado = taxaSelecionado;
		}
		
		//caso seja delivery tem que buscar a taxa de servico do item correspondente
		if(apa.getAuxiliarVenda().getDelivery() != null){
			apa.setValorTaxaServico(getTaxaServicoFromItemDelivery(apa));
						
		} else{
			
			// A null or zero rate leaves the item fee untouched in both modes.
			if ((auxiliarVenda.getTaxaServico() != null) && (auxiliarVenda.getTaxaServico().compareTo(BigDecimal.ZERO) > 0)) {
				if (selecionado.equals("%")) {
					BigDecimal valorTaxa = MoneyHelper.calcularValorPercentual(apa.getValorUnitario(), auxiliarVenda.getTaxaServico());
					BigDecimal valorTaxaPrazo = MoneyHelper.calcularValorPercentual(apa.getValorPrazo(), auxiliarVenda.getTaxaServico());
					
					apa.setValorTaxaServico(apa.getQuantidade().multiply(valorTaxa));
					apa.setValorTaxaServicoPrazo(apa.getQuantidade().multiply(valorTaxaPrazo));
					
					
				}else if(selecionado.equals("R$")){
					// The split is over the total item count, with itemAtual as the 1-based
					// position of this item. ratearValorEntreProdutos decides how the amount is
					// divided.
					int quantidade = auxiliarVenda.getProdutos().size();
					BigDecimal valorTaxa = MoneyHelper.ratearValorEntreProdutos(auxiliarVenda.getTaxaServico(), quantidade,
							itemAtual);
					apa.setValorTaxaServico(valorTaxa);
					apa.setValorTaxaServicoPrazo(valorTaxa);
					
				}
			}
		}	
	}

	/**
	 * Splits the delivery fee into equal shares truncated to two decimals and gives the leftover
	 * cents to the first item. For example, 10.00 over 3 items gives 3.33 each. The 0.01
	 * difference goes to the first item, making 3.34.
	 */
	public void inserirTaxaEntregaItem(AuxiliarVenda auxVenda) {
		int qtProd = auxVenda.getProdutos().size();
		Double qtProdutos = (double) qtProd;
		BigDecimal valorFretePorProduto = BigDecimal.ZERO;
		BigDecimal diferencaVlTaxaEnt = BigDecimal.ZERO;
		Double valorTaxaEntrega = auxiliarVenda.getValorTaxaEntrega().doubleValue();
		if ((auxiliarVenda.getValorTaxaEntrega() != null) && (auxiliarVenda.getValorTaxaEntrega().compareTo(BigDecimal.ZERO) > 0)) {
			// The division runs in double and is then truncated with RoundingMode.DOWN. The shares
			// therefore never exceed the fee, and the difference computed next is never negative.
			Double resultadoPorItem = valorTaxaEntrega / qtProdutos;
			valorFretePorProduto = new BigDecimal(resultadoPorItem).setScale(2, RoundingMode.DOWN);
		}
		if (auxiliarVenda.getValorTaxaEntrega().compareTo(valorFretePorProduto.multiply(new BigDecimal(qtProd))) != 0) {
			diferencaVlTaxaEnt = auxiliarVenda.getValorTaxaEntrega().subtract(
					valorFretePorProduto.multiply(new BigDecimal(qtProd)));
		}
		for (ProdutoAuxiliarVenda item : auxVenda.getProdutos()) {
			item.setValorTaxaEntrega(valorFretePorProduto);
		}
		// Only the first item absorbs the remainder, so the item shares add back up to the sale's
		// fee.
		if ((diferencaVlTaxaEnt.compareTo(BigDecimal.ZERO) != 0) && (auxVenda.getProdutos().size() >= 0)) {
			auxVenda.getProdutos().get(0).setValorTaxaEntrega(
					auxVenda.getProdutos().get(0).getValorTaxaEntrega().add(diferencaVlTaxaEnt));
		}
	}

	
	/**
	 * Sums the cash or term service fee, chosen by the delivery's own term flag, of every delivery
	 * item with the same product. Two delivery lines of one product therefore give their combined
	 * fee to each matching sale item.
	 */
	private BigDecimal getTaxaServicoFromItemDelivery(ProdutoAuxiliarVenda apa) {
		BigDecimal taxaTotal = BigDecimal.ZERO;
		List<ItemDelivery> produtos = apa.getAuxiliarVenda().getDelivery().getProdutos();
		for (ItemDelivery itemDelivery : produtos) {
			if(itemDelivery.getProduto().equals(apa.getProduto())){
				taxaTotal = taxaTotal.add(apa.getAuxiliarVenda().getDelivery().isVendaAPrazo() ? itemDelivery.getValorTaxaServicoPrazo() : itemDelivery.getValorTaxaServico()); 
			}
		}
		return taxaTotal;
	}
	
	/**
	 * Only an item linked to a gourmet account item gets that item's fee. Any other link gives
	 * zero.
	 */
	private BigDecimal getTaxaServicoFromItemGourmet(ProdutoAuxiliarVenda apa) {
		BigDecimal taxaTotal = BigDecimal.ZERO;
		if(apa.getItemVenda() instanceof ItemContaGourmet){
			return  ((ItemContaGourmet) apa.getItemVenda()).getValorTaxaServico();
		}
		return taxaTotal;
	}
	
	
	
	
	/**
	 * Zeroes every positive item delivery fee, then recalculates with no arguments. That
	 * recalculation leaves service fees as they are and shares the sale's valorTaxaEntrega across
	 * the items again.
	 */
	public void removerTaxaEntrega() {
		for (ProdutoAuxiliarVenda item : getAuxiliarVenda().getProdutos()) {
			if (item.getValorTaxaEntrega().compareTo(BigDecimal.ZERO) > 0) {
				item.setValorTaxaEntrega(BigDecimal.ZERO);
			}
		}
		recalcularValorVenda();
	}
	
	/**
	 * Clears the sale's valorTaxaServico amount but keeps its taxaServico rate, so
	 * atualizarTaxaServicoItens can reapply the rate afterwards.
	 */
	public void removerTaxaServicoItens() {
		auxiliarVenda.setValorTaxaServico(BigDecimal.ZERO);
		for (ProdutoAuxiliarVenda item : auxiliarVenda.getProdutos()) {
			removerTaxaServico(item);
		}
	}
	
	/**
	 * Only items with a positive fee are touched. Their totals are recomputed so the removed fee
	 * disappears from valorTotal.
	 */
	public void removerTaxaServico(ProdutoAuxiliarVenda item) {
		if(item.getValorTaxaServico().compareTo(BigDecimal.ZERO)>0){
			item.setValorTaxaServico(BigDecimal.ZERO);
			item.setValorTotal(item.calcularTotalItem(auxiliarVenda.isVendaAPrazo()));
		}
	}
	
	/**
	 * Clears every fee and then reapplies each one with its 1-based position and the given mode.
	 * After reapplying, item totals and sale totals are not recomputed; recalcularValorVenda does
	 * that.
	 */
	public void atualizarTaxaServicoItens(String... taxaServicoselecionado){
		removerTaxaServicoItens();
		int indiceAtual = 0;
		for (ProdutoAuxiliarVenda item : auxiliarVenda.getProdutos()) {
			indiceAtual++;
			inserirTaxaServicoItem(item,indiceAtual,taxaServicoselecionado);
			
		}
	}

	/**
	 * Stores the full interest on the sale, turns it into a percentage of valor, and spreads it
	 * over the items like a discount. For example, interest of 6 on 200 is 3%. Items of 120 and 80
	 * get 3.60 and then the remaining 2.40. Every item decrements the counter, so the last item
	 * always takes the remainder.
	 */
	public void lancarJuros(BigDecimal juros) {
		auxiliarVenda.setJuros(juros);
		int quantidadeItens = auxiliarVenda.getProdutos().size();
		BigDecimal totalJuros = BigDecimal.ZERO;
		totalJuros = juros;
		// From here juros holds the percentage, not the amount. The amount lives on in totalJuros.
		juros = MoneyHelper.dividir(juros.multiply(MoneyHelper.ONE_HUNDRED),
				auxiliarVenda.getValor());
		for (ProdutoAuxiliarVenda item : auxiliarVenda.getProdutos()) {
			BigDecimal jurosItem = BigDecimal.ZERO;
			if (quantidadeItens == 1) {
				jurosItem = totalJuros;
			} else {
				jurosItem = MoneyHelper.dividir(item.getValorTotal().multiply(juros),
						MoneyHelper.ONE_HUNDRED);
			}
			// Caps the share at the remaining interest, so items never receive more in total than
			// was requested.
			if (totalJuros.subtract(jurosItem).compareTo(BigDecimal.ZERO) >= 0) {
				item.setJuros(item.getJuros().add(jurosItem));
			} else {
				item.setJuros(item.getJuros().add(totalJuros));
			}
			if (totalJuros.subtract(jurosItem).compareTo(BigDecimal.ZERO) >= 0) {
				totalJuros = totalJuros.subtract(jurosItem);
			} else {
				totalJuros = BigDecimal.ZERO;
			}
			quantidadeItens--;
		}
	}

	/**
	 * Reverses lancarJuros with the same proportional split, subtracting each share from the
	 * item's interest. A negative result, or a leftover of exactly 0.01, is reset to zero. Totals
	 * are recalculated after every item.
	 */
	public void removerJurosFormaPagamento(BigDecimal juros) {
		int quantidadeItens = auxiliarVenda.getProdutos().size();
		BigDecimal totalJuros = juros;
		juros = MoneyHelper.dividir(juros.multiply(MoneyHelper.ONE_HUNDRED),
				auxiliarVenda.getValor());
		for (ProdutoAuxiliarVenda item : auxiliarVenda.getProdutos()) {
			BigDecimal jurosItem = BigDecimal.ZERO;
			if (quantidadeItens == 1) {
				jurosItem = totalJuros;
			} else {
				jurosItem = MoneyHelper.dividir(item.getValorTotal().multiply(juros),
						MoneyHelper.ONE_HUNDRED);
			}
			if (totalJuros.subtract(jurosItem).compareTo(BigDecimal.ZERO) >= 0) {
				item.setJuros(item.getJuros().subtract(jurosItem));
				if (item.getJuros().compareTo(BigDecimal.ZERO) < 0) {
					item.setJuros(BigDecimal.ZERO);
				}
				if (item.getJuros().compareTo(new BigDecimal("0.01")) == 0) {
					item.setJuros(BigDecimal.ZERO);
				}
			} else {
				item.setJuros(item.getJuros().subtract(totalJuros));
			}
			recalcularValorVenda();
			// The remainder is reduced by the full share on every item, even when the branch above
			// used the smaller remaining total.
			totalJuros = totalJuros.subtract(jurosItem);
			quantidadeItens--;
		}
	}

	/**
	 * The CPF changes only when the dialog returns OK with a non-empty value. Cancelling keeps any
	 * CPF already on the sale.
	 */
	public void abrirDialogCpfNota() {
		InformarCpfPdvDialog dlg = new InformarCpfPdvDialog();
		if ((dlg.open() == Dialog.OK) && (dlg.getCpf() != null) && (!dlg.getCpf().isEmpty())) {
			auxiliarVenda.setCpfCliente(dlg.getCpf());
		}
	}

	/**
	 * Builds a new sale without assigning it to the inherited field. Callers such as the emit
	 * methods assign it themselves. The service-fee rate is copied only when the preference holds
	 * a rate and also enables it for these sales. The settlement account, nature and group come
	 * from the preference loaded through PreferenciaService.
	 */
	public AuxiliarVenda novoAuxiliarVenda() {
		AuxiliarVenda auxiliarVenda = new AuxiliarVenda();
		auxiliarVenda.setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());
		if (UsuarioHelper.getUsuarioLogado().getFuncionario() != null) {
			auxiliarVenda.setVendedor(UsuarioHelper.getUsuarioLogado().getFuncionario());
		}
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas() != null) {
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTaxaServicoAuxiliarVenda()) {
				auxiliarVenda.setTaxaServico(PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas());
			}
		}
		Preferencia prefs = new PreferenciaService().find();
		auxiliarVenda.setContaBaixa(prefs.getContaPadraoAuxiliar());
		auxiliarVenda.setNatureza(prefs.getNaturezaPadraoAuxiliar());
		auxiliarVenda.setGrupo(prefs.getGrupoPadraoAuxiliar());
		return auxiliarVenda;
	}

	/**
	 * Previews the receipt with the company's configured printer type and the sale's panel
	 * password. Execution failures are only logged.
	 */
	public void visualizarComprovante(AuxiliarVenda av) {
		ShowAuxiliarVendaCommand command = new ShowAuxiliarVendaCommand(av, ParametroImpressaoHelper
				.getParametroImpressaoEmpresaLogada().getTipoImpressoraAuxVenda(),getSenhaAuxiliarVenda(av));
		command.setImprimirAutomaticamente(false);
		try {
			command.execute(null);
		} catch (ExecutionException e) {
			log.error("Ocorreu um erro ao visualizar o comprovante de auxiliar de venda.", e);
		}
	}

	/**
	 * Sends the receipt straight to the printer chosen in the print parameters. The print group is
	 * set only when one is configured. Execution failures are only logged.
	 */
	public void imprimirComprovante(AuxiliarVenda av) {
		ShowAuxiliarVendaCommand command = new ShowAuxiliarVendaCommand(av, ParametroImpressaoHelper
				.getParametroImpressaoEmpresaLogada().getTipoImpressoraAuxVenda(),getSenhaAuxiliarVenda(av));
		command.setImprimirAutomaticamente(true);
		command.setImpressoraPersonalizada(true);
		log.info("Mandando o comprovante de auxiliar de vendas na impressora salva nos par\u00e2metros de impress\u00e3o");
		if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
				.getGrupoImpressaoAuxiliarVenda() != null) {
			command.setGrupoImpresaPersonalizada(ParametroImpressaoHelper
					.getParametroImpressaoEmpresaLogada().getGrupoImpressaoAuxiliarVenda());
		}
		try {
			command.execute(null);
		} catch (ExecutionException e) {
			log.error("Ocorreu um erro ao imprimir o comprovante de auxiliar de venda.", e);
		}
	}

	/**
	 * Previews the management report for the sale. A failure is only logged.
	 */
	public void visualizarRelatorioGerencial(AuxiliarVenda av) {
		ShowAuxiliarVendaGerencialCommand command = new ShowAuxiliarVendaGerencialCommand(av);
		command.setImprimirAutomaticamente(false);
		try {
			command.execute(null);
		} catch (ExecutionException e) {
			log.error("Ocorreu um erro ao visualizar o relat\u00f3rio gerencial de auxiliar de venda.", e);
		}
	}

	/**
	 * Prints the management report directly. A failure is only logged.
	 */
	public void imprimirRelatorioGerencial(AuxiliarVenda av) {
		ShowAuxiliarVendaGerencialCommand command = new ShowAuxiliarVendaGerencialCommand(av);
		command.setImprimirAutomaticamente(true);
		try {
			command.execute(null);
		} catch (ExecutionException e) {
			log.error("Ocorreu um erro ao imprimir o relat\u00f3rio gerencial de auxiliar de venda.", e);
		}
	}

	/**
	 * Builds a new sale from a gourmet account, saves it, and finishes the account. The account's
	 * advance payments are appended to the caller's formasPagamento list, which is changed in
	 * place. Items are copied with their values and add-ons. Payments are copied with their
	 * installments, and client-credit payments are debited from the customer's balance. Only after
	 * a successful save are the accounts created, the gourmet account finished, the panel password
	 * linked and the receipt printed or previewed.
	 */
	public IStatus emitirAuxiliarByContaGourmet(ContaGourmet contaGourmet,
			List<FormaPagamentoContaGourmet> formasPagamento) {
		// Clearing this flag on every advance payment means the DINHEIRO check below sees true
		// only on payments that arrived through formasPagamento itself.
		for (FormaPagamentoContaGourmet formaAdiantamento : contaGourmet
				.getFormasPagamentosAdiantados()) {
			formaAdiantamento.setPagoAntecipadamente(false);
		}
		formasPagamento.addAll(contaGourmet.getFormasPagamentosAdiantados());
		// Replaces whatever sale this view model held before. All later steps, including
		// salvarRegistro, work on this new object.
		auxiliarVenda = novoAuxiliarVenda();
		BigDecimal vlrTroco = null, vlrPago = BigDecimal.ZERO, vlrTotal = BigDecimal.ZERO, vlrDesconto = BigDecimal.ZERO, vlrAcrescimo = BigDecimal.ZERO;
		auxiliarVenda.setVendedor(contaGourmet.getGarcom());
		auxiliarVenda.setClienteFornecedor(contaGourmet.getCliente());
		auxiliarVenda.setNomeCliente(contaGourmet.getNome());
		auxiliarVenda.setCpfCliente(contaGourmet.getCpf());
		auxiliarVenda.setTaxaServico(contaGourmet.getTaxaServico());
		// The account-level acrescimo starts the sale's acrescimo total. Add-on values are added
		// to it in the item loop.
		if (contaGourmet.getAcrescimo().compareTo(BigDecimal.ZERO) != 0) {
			vlrAcrescimo = vlrAcrescimo.add(contaGourmet.getAcrescimo());
		}
		int i = 0;
		// An item that throws while being copied is logged and left out, and the sale continues
		// with the rest. Its position number is already used, so positions may skip.
		for (ItemContaGourmet itemContaGourmet : contaGourmet.getProdutosBaixados()) {
			try {
				ProdutoAuxiliarVenda produtoAux = new ProdutoAuxiliarVenda();
				i++;
				produtoAux.setPosicaoItem(i);
				produtoAux.setAuxiliarVenda(auxiliarVenda);
				produtoAux.setProduto(itemContaGourmet.getProduto());
				produtoAux.setQuantidade(itemContaGourmet.getQuantidade());
				produtoAux.setValor(itemContaGourmet.getValorItem());
				produtoAux.setDesconto(itemContaGourmet.getDesconto());
				produtoAux.setDescricaoProduto(
						itemContaGourmet.getDescricaoComAdicionais() == null ? itemContaGourmet.getProduto()
								.getDescricao() : itemContaGourmet.getDescricaoComAdicionais());
				produtoAux.setJuros(itemContaGourmet.getJuros());
				produtoAux.setValorTotal(itemContaGourmet.getValorTotal());
				produtoAux.setValorTaxaServico(itemContaGourmet.getValorTaxaServico());
				// relacionando o produto auxiliar com o item conta gourmet
				produtoAux.setItemVenda(itemContaGourmet);
				// Item totals and discounts are summed as copied from the account.
				// recalcularValorVenda is not called on this path before saving.
				vlrTotal = vlrTotal.add(itemContaGourmet.getValorTotal());
				vlrDesconto = vlrDesconto.add(itemContaGourmet.getDesconto());
				for (AdicionalItemContaGourmet adicionalContaGourmet : itemContaGourmet
						.getAdicionais()) {
					produtoAux.getAdicionaisItens().add(adicionalContaGourmet);
					// Each add-on contributes its value once, regardless of the item quantity.
					vlrAcrescimo = vlrAcrescimo.add(adicionalContaGourmet.getAdicional().getValor());
				}
				auxiliarVenda.getProdutos().add(produtoAux);
			} catch (Exception e1) {
				log.error(
						"Erro \u00e3o adicionar produto no auxiliar :" + e1.getMessage());
			}
		}
		for (FormaPagamentoContaGourmet forma : formasPagamento) {
			FormaPagamentoAuxiliarVenda formaAux = new FormaPagamentoAuxiliarVenda();
			formaAux.setBandeiraCartao(forma.getBandeiraCartao());
			formaAux.setCnpjCredenciadora(forma.getCnpjCredenciadora());
			formaAux.setDesconto(forma.getDesconto());
			formaAux.setForma(forma.getForma());
			formaAux.setMaquinaCartao(forma.getMaquinaCartao());
			formaAux.setAuxiliarVenda(auxiliarVenda);
			formaAux.setNumeroTransacao(forma.getNumeroTransacao());
			formaAux.setVale(forma.getVale());
			formaAux.setValorPago(forma.getValorPago());
			formaAux.setValor(forma.getValor());
			formaAux.setTroco(forma.getTroco());
			formaAux.setAcrescimo(forma.getAcrescimo());
			formaAux.setCheque(forma.getCheque());
			formaAux.setClifor(forma.getClifor());
			formaAux.setObservacao(forma.getObservacao());
			formaAux.setMovimentacaoOutro(forma.getMovimentacaoOutro());
			formaAux.setContaBancaria(forma.getContaBancaria());

			if (forma.getForma().equals(FormaPagamentoEnum.DINHEIRO)) {
				if (forma.isPagoAntecipadamente()) {
					formaAux.setMovimentacaoGerada(false);
				}
			}
			// vendo se tem parcelas para essa forma de pagamento da conta gourmet
			if ((forma.getParcelas() != null) && (!forma.getParcelas().isEmpty())) {
				// lista criada para armazenar as parcelas da conta gourmet e repassa-las pras
				// parcelas do auxiliar.
				List<ParcelaPagamentoAuxiliarVenda> parcelasNFC = Lists.newArrayList();
				for (ParcelaPagamentoContaGourmet parcela : forma.getParcelas()) {
					// instanciando a parcela pgto auxiliar
					ParcelaPagamentoAuxiliarVenda parcAux = new ParcelaPagamentoAuxiliarVenda();
					// colocando uma a uma as informações dentro da parcela auxiliar
					parcAux.setDataVencimento(parcela.getDataVencimento());
					parcAux.setNumeroParcela(parcela.getNumeroParcela());
					parcAux.setValor(parcela.getValor());
					// adicionando a parcela gerada à lista
					parcelasNFC.add(parcAux);
				}
				// setando a lista de parcelas auxiliares, na formapgto auxiliar
				formaAux.setParcelas(parcelasNFC);
			}
			// se for uma forma crédito cliente, temos que alterar o crédito do cliente
			if (formaAux.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
				// pegando o crédito cliente do destinatário do auxiliar
				CreditoCliente creditoCliente = auxiliarVenda.getDestinatario().getCreditoCliente();
				// criando a movimentação de crédito de saída
				MovimentacaoCreditoSaida movimentacaoCredito = new MovimentacaoCreditoSaidaService()
						.createMovimentacaoCredito(creditoCliente);
				// setando o valor para a mesma movimentação
				movimentacaoCredito.setValor(forma.getValorPago());
				// relacionando a forma de pagto crédito cliente com a movimentação crédito
				// cliente
				movimentacaoCredito.setFormaPagamento(formaAux);
				// pegando o credito cliente e retirando o valor da movimentação
				creditoCliente.setValorCredito(MoneyHelper.subtrair(creditoCliente.getValorCredito(),
						movimentacaoCredito.getValor()));
				// relacionando a movimentação de crédito à forma de pagamento do auxiliar
				formaAux.setMovimentacaoCreditoSaida(movimentacaoCredito);
			}
			// The client-credit debit above lowers the balance before salvarRegistro runs. Each
			// payment is then attached to the sale, and its change and paid amount are added to
			// the running sums.
			auxiliarVenda.getFormasPagamento().add(formaAux);
			if (vlrTroco == null) {
				vlrTroco = forma.getTroco();
			} else {
				vlrTroco = vlrTroco.add(forma.getTroco());
			}
			vlrPago = vlrPago.add(forma.getValorPago());
		}
		auxiliarVenda.setContaGourmet(contaGourmet);
		auxiliarVenda.setValorRecebido(MoneyHelper.arredondarDuasCasas(vlrPago));
		auxiliarVenda.setValor(vlrTotal);
		auxiliarVenda.setDesconto(vlrDesconto);
		auxiliarVenda.setAcrescimo(vlrAcrescimo);
		// With no payments vlrTroco stays null, so it falls back to zero here.
		vlrTroco = vlrTroco == null ? BigDecimal.ZERO : vlrTroco;
		auxiliarVenda.setTroco(MoneyHelper.arredondarDuasCasas(vlrTroco == null ? BigDecimal.ZERO : vlrTroco));
		// Accounts, closing the gourmet account, the panel ticket and printing only run after a
		// successful save. A failed save returns CANCEL_STATUS.
		if (salvarRegistro().isOK()) {
			try {
				gerarContaPagamento();
				// The saved sale is reloaded by id. That reloaded copy is what the password link
				// and the receipt use.
				AuxiliarVenda aux = find(auxiliarVenda.getId());
				if (auxiliarVenda.getContaGourmet() != null) {
					new ContaGourmetViewModel().finalizarConta(auxiliarVenda.getContaGourmet());
				}
				// vincula ou gera a senha do painel para o auxiliar
				verificarSenhaPainel(contaGourmet, aux);
				// Nothing is printed or previewed when no printer type is configured for these
				// sales. The automatic-print flag chooses between printing and previewing.
				if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
						.getTipoImpressoraAuxVenda() != null) {
					if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
							.isImprimirAutomaticamenteAuxiliarVenda()) {
						imprimirComprovante(aux);
					} else {
						visualizarComprovante(aux);
					}
				}

			} catch (Exception e) {
				// Any failure after a successful save is reported and turns the result into
				// CANCEL_STATUS. The sale itself stays saved.
				MessageHelper.openError("Ocorreu um erro ao finalizar o auxiliar de vendas",
						e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage());
				log.error("Ocorreu um erro ao gerar movimenta\u00e7\u00e3o e/ou ao salvar.", e);
				return Status.CANCEL_STATUS;
			}
			return Status.OK_STATUS;
		}
		return Status.CANCEL_STATUS;
	}

	
	
	/**
	 * Builds a new sale from a delivery, copying customer, items, payments and the term flag. It
	 * recalculates totals, saves, and then optionally creates the accounts. The delivery is
	 * finished unless it was invoiced in advance, and the receipt is printed or previewed.
	 * gerarMovimentacao decides whether gerarContaPagamento runs at all.
	 */
	public IStatus emitirAuxiliarByDelivery(Delivery delivery, boolean gerarMovimentacao) {
		auxiliarVenda = novoAuxiliarVenda();
		BigDecimal vlrTroco = null, vlrPago = BigDecimal.ZERO;
		auxiliarVenda.setClienteFornecedor(delivery.getCliente());
		auxiliarVenda.setNomeCliente(delivery.getNomeCliente());
		auxiliarVenda.setCpfCliente(delivery.getCpfCliente());
		// The fiscal note number starts as an empty string.
		auxiliarVenda.setNumeroNotaFiscal("");
		auxiliarVenda.setValorTaxaEntrega(delivery.getTaxaEntrega());
		auxiliarVenda.setVendaAPrazo(delivery.isVendaAPrazo());
		int i = 0;
		for (ItemDelivery itemDelivery : delivery.getProdutos()) {
			try {
				ProdutoAuxiliarVenda produtoAux = new ProdutoAuxiliarVenda();
				produtoAux.setAuxiliarVenda(auxiliarVenda);
				produtoAux.setProduto(itemDelivery.getProduto());
				produtoAux.setQuantidade(itemDelivery.getQuantidade());
				produtoAux.setValor(itemDelivery.getValorItem());
				produtoAux.setValorPrazo(itemDelivery.getValorItemPrazo());
				// The term discount is copied only when the delivery item has one.
				if (itemDelivery.getValorDescontoPrazo() != null) {
					produtoAux.setValorDescontoPrazo(itemDelivery.getValorDescontoPrazo());
				}
				produtoAux.setDesconto(itemDelivery.getDesconto());
				produtoAux.setDescricaoProduto(itemDelivery.getDescricaoComAdicionais() == null ? itemDelivery
						.getProduto().getDescricao() : itemDelivery.getDescricaoComAdicionais());
				// The copied total already includes the item's delivery fee. recalcularValorVenda,
				// before saving, later recomputes item totals and fees from the sale's own values.
				produtoAux.setValorTotal(delivery.isVendaAPrazo() ? itemDelivery.getValorItemPrazo().add(
						itemDelivery.getValorTaxa()) : itemDelivery.getValorTotal().add(itemDelivery.getValorTaxa()));
				produtoAux.setValorTaxaEntrega(itemDelivery.getValorTaxa());
				// relacionando o produto auxiliar com o item do delivery
				produtoAux.setItemVenda(itemDelivery);
				produtoAux.setValorTaxaServico( delivery.isVendaAPrazo() ? itemDelivery.getValorTaxaServicoPrazo() : itemDelivery.getValorTaxaServico());
				i++;
				produtoAux.setPosicaoItem(i);
				for (AdicionalItemDelivery adicionalContaGourmet : itemDelivery.getAdicionais()) {
					produtoAux.getAdicionaisItens().add(adicionalContaGourmet);
				}
				auxiliarVenda.getProdutos().add(produtoAux);
			} catch (Exception e1) {
				log.error(
						"Erro ao adicionar produto no auxiliar :" + e1.getMessage());
			}
		}
		for (FormaPagamentoDelivery forma : delivery.getFormasPagamento()) {
			FormaPagamentoAuxiliarVenda formaAux = new FormaPagamentoAuxiliarVenda();
			formaAux.setAcrescimo(forma.getAcrescimo());
			formaAux.setBandeiraCartao(forma.getBandeiraCartao());
			formaAux.setCnpjCredenciadora(forma.getCnpjCredenciadora());
			formaAux.setDesconto(forma.getDesconto());
			formaAux.setForma(forma.getForma());
			formaAux.setMaquinaCartao(forma.getMaquinaCartao());
			formaAux.setAuxiliarVenda(auxiliarVenda);
			formaAux.setNumeroTransacao(forma.getNumeroTransacao());
			formaAux.setVale(forma.getVale());
			formaAux.setValorPago(forma.getValorPago());
			formaAux.setValor(forma.getValor());
			formaAux.setTroco(forma.getTroco());
			formaAux.setAcrescimo(forma.getAcrescimo());
			formaAux.setCheque(forma.getCheque());
			formaAux.setClifor(forma.getClifor());
			// vendo se tem parcelas para essa forma de pagamento do delivery
			if ((forma.getParcelas() != null) && (!forma.getParcelas().isEmpty())) {
				// lista criada para armazenar as parcelas do delivery e repassa-las pras
				// parcelas do auxiliar.
				List<ParcelaPagamentoAuxiliarVenda> parcelasNFC = Lists.newArrayList();
				for (ParcelaPagamentoDelivery parcela : forma.getParcelas()) {
					// instanciando a parcela pgto auxiliar
					ParcelaPagamentoAuxiliarVenda parcAux = new ParcelaPagamentoAuxiliarVenda();
					// colocando uma a uma as informações dentro da parcela auxiliar
					parcAux.setDataVencimento(parcela.getDataVencimento());
					parcAux.setNumeroParcela(parcela.getNumeroParcela());
					parcAux.setValor(parcela.getValor());
					// adicionando a parcela gerada à lista
					parcelasNFC.add(parcAux);
				}
				// setando a lista de parcelas auxiliares, na formapgto auxiliar
				formaAux.setParcelas(parcelasNFC);
			}
			// Only PIX payments carry the bank account over. The other forms keep no bank account.
			if (formaAux.getForma().equals(FormaPagamentoEnum.PIX)) {
				formaAux.setContaBancaria(forma.getContaBancaria());
			}
			formaAux.setMovimentacaoOutro(forma.getMovimentacaoOutro());
				// se for uma forma crédito cliente, temos que alterar o crédito do cliente
				if (formaAux.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
					// pegando o crédito cliente do destinatário do auxiliar
					CreditoCliente creditoCliente = auxiliarVenda.getDestinatario().getCreditoCliente();
					// criando a movimentação de crédito de saída
					MovimentacaoCreditoSaida movimentacaoCredito = new MovimentacaoCreditoSaidaService()
							.createMovimentacaoCredito(creditoCliente);
					// setando o valor para a mesma movimentação
					movimentacaoCredito.setValor(forma.getValorPago());
					// relacionando a forma de pagto crédito cliente com a movimentação crédito
					// cliente
					movimentacaoCredito.setFormaPagamento(formaAux);
					// pegando o credito cliente e retirando o valor da movimentação
					creditoCliente.setValorCredito(MoneyHelper.subtrair(creditoCliente.getValorCredito(),
							movimentacaoCredito.getValor()));
					// relacionando a movimentação de crédito à forma de pagamento do auxiliar
					formaAux.setMovimentacaoCreditoSaida(movimentacaoCredito);
				}
				// The payment is added after any client-credit debit, with its movement already
				// linked.
				auxiliarVenda.getFormasPagamento().add(formaAux);
			
			if (vlrTroco == null) {
				vlrTroco = forma.getTroco();
			} else {
				vlrTroco = vlrTroco.add(forma.getTroco());
			}
			vlrPago = vlrPago.add(forma.getValorPago());
		}
		auxiliarVenda.setDelivery(delivery);
		auxiliarVenda.setValorRecebido(MoneyHelper.arredondarDuasCasas(vlrPago));
		// The sale's seller is left as set by novoAuxiliarVenda. The delivery's seller is stored
		// through setFuncionario.
		auxiliarVenda.setTroco(MoneyHelper.arredondarDuasCasas(vlrTroco));
		// setando o vendedor
		auxiliarVenda.setFuncionario(delivery.getVendedor());
		// recalculando o valor do auxiliar
		recalcularValorVenda();
		// Returns CANCEL_STATUS when salvarRegistro does. Validation dialogs inside it can still
		// stop the sale at this point.
		if (salvarRegistro().isOK()) {
			try {
				// With the flag off, no receivables, settlements or change vouchers are created
				// for this sale.
				if (gerarMovimentacao) {
					gerarContaPagamento();
				}
				AuxiliarVenda aux = find(auxiliarVenda.getId());
				// A delivery invoiced in advance is not finished again here.
				if ((auxiliarVenda.getDelivery() != null) && !auxiliarVenda.getDelivery().isFaturadoAntecipadamente()) {
					new DeliveryViewModel().finalizarDelivery(auxiliarVenda.getDelivery());
				}
				if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
						.getTipoImpressoraAuxVenda() != null) {
					if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
							.isImprimirAutomaticamenteAuxiliarVenda()) {
						imprimirComprovante(aux);
					} else {
						visualizarComprovante(aux);
					}
				}
			} catch (Exception e) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao finalizar o auxiliar de vendas", e);
				log.error("Ocorreu um erro ao gerar movimenta\u00e7\u00e3o e/ou ao salvar.", e);
				return Status.CANCEL_STATUS;
			}
			return Status.OK_STATUS;
		}
		return Status.CANCEL_STATUS;
	}

	/**
	 * Asks first and goes on only when the answer is YES_ID (yes). It then needs an open cash register
	 * and enough cash to reverse the sale.
	 */
	public void cancelarAuxiliarVenda(AuxiliarVenda auxiliar) {
		if (MessageHelper.openQuestionYesNo("Deseja cancelar o auxiliar N\u00b0 "
				+ auxiliar.getId()
				+ " no valor de "
				+ NumberFormat.getCurrencyInstance().format(auxiliar.getValorTotalDocumento())
				+ "?") != IDialogConstants.YES_ID) {
			return;
		}
		// Pauses for a random 0 to 299 ms before the register-cash check.
		Random random = new Random();
		Caixa caixa = UsuarioHelper.getCaixaUsuarioLogado();
		if (caixa == null) {
			MessageHelper.openWarning("Seu caixa est\u00e1 fechado. Abra-o primeiro para depois realizar o estorno.");
			return;
		}
		try {
			Thread.sleep(random.nextInt(300));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Stops with a notification when the register cannot cover the reversal, before anything
		// is changed.
		if (new MovimentacaoCaixaService().isNaoPossuiValorCaixaCancelamento(auxiliar)) {
			NotifierHelper
					.notifyErro(
							"Ocorreu um erro",
							"N\u00e3o foi possivel cancelar a ultima venda auxiliar, pois o caixa n\u00e3o possui dinheiro suficiente para realizar o estorno.");
			return;
		}
		// From here the cancelled sale becomes the current sale, so later calls to
		// getAuxiliarVenda, such as the order and service-order reversals, refer to it.
		auxiliar.setCancelada(true);
		setAuxiliarVenda(auxiliar);
		List<ContaPagarReceber> contas = new ContaPagarReceberService().getContasAuxiliarVendas(auxiliar);
		// Receivables are cancelled when the sale has any. Otherwise its cash movements are
		// reversed. The two are never both done.
		if ((contas != null) && !contas.isEmpty()) {
			contaViewModel = new ContaPagarReceberViewModel();
			contaViewModel.cancelarContas(contas, "Cancelamento do Auxiliar de Venda n\u00ba "
					+ auxiliar.getId());
		} else {
			gerarMovimentacaoCaixa("Cancelamento de auxiliar de venda N\u00ba" + auxiliar.getId(), auxiliar);
		}
		// Only a change voucher still VALIDO is cancelled.
		if ((auxiliar.getValeTroco() != null) && StatusCreditoValeClienteEnum.VALIDO.equals(auxiliar.getValeTroco().getStatus())) {
			MovimentacaoCreditoEntradaViewModel movViewModel = new MovimentacaoCreditoEntradaViewModel();
			movViewModel.cancelarValeTroco(auxiliar.getValeTroco());
		}
		// Client-credit payments get their credit movement marked CANCELADO, the amount added back
		// to the customer's balance, and the movement saved. Voucher payments have their voucher
		// reversed.
		for (FormaPagamentoAuxiliarVenda formaPgto : auxiliar.getFormasPagamento()) {
			if (formaPgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
				// no caso, o crédito cliente que será cancelado
				formaPgto.getMovimentacaoCreditoSaida().setStatus(StatusCreditoValeClienteEnum.CANCELADO);
				// pegando o crédito cliente
				CreditoCliente creditoCliente = formaPgto.getMovimentacaoCreditoSaida()
						.getCreditoCliente();
				// somando ao valor atual do crédito, o valor da movimentação da forma
				creditoCliente.setValorCredito(MoneyHelper.somar(creditoCliente.getValorCredito(),
						formaPgto.getMovimentacaoCreditoSaida().getValor()));
				// getService do crédito saida
				MovimentacaoCreditoSaidaService serviceMovCrediSaida = new MovimentacaoCreditoSaidaService();
				// setando a movimentacao na mesma
				serviceMovCrediSaida.setMovimentacaoCreditoSaida(formaPgto
						.getMovimentacaoCreditoSaida());
				// atualizando a movimentacao em banco.
				serviceMovCrediSaida.saveOrUpdate();
				// estorna o vale usado como forma de pagamento
			} else if(formaPgto.getForma().equals(FormaPagamentoEnum.VALE)) {
				new MovimentacaoCreditoEntradaViewModel().cancelarValeVenda(formaPgto.getVale());
			}
		}
		// The sale is saved only after every reversal above finished without throwing.
		salvar(auxiliar);
		if (auxiliar.getOrigemVenda() != null && !auxiliar.getOrigemVenda().isEmpty()) {
			List<VendasOrigem> origens = auxiliar.getOrigemVenda();
			// Only the first origin is checked for an order, but the whole origin list is passed
			// on. Each origin with a service order is then reversed separately.
			if (origens.get(0).getPedido() != null) {
				// cancela o faturamento do pedido
				new PedidoViewModel().cancelarFaturaItem(origens, getAuxiliarVenda());
			}
			for (VendasOrigem vendaOrigem : origens) {
				if(vendaOrigem.getOrdemServico() != null) {
				new OrdemServicoViewModel().cancelarFaturaItem(vendaOrigem, getAuxiliarVenda());
				}
			} 
		}
		NotifierHelper.notifySuccess("Cancelado com sucesso", "Venda auxiliar cancelada com sucesso!");
		// vendo se existe um delivery vinculado a venda, se houver alteramos ele junto com o
		// cancelamento da nota.
		if (auxiliar.getDelivery() != null) {
			// A closed delivery offers three choices. Result 1000 reopens the delivery and unlinks
			// it from the sale, result 1001 removes it, and any other result leaves it alone.
			if (auxiliar.getDelivery().getStatus().equals(StatusDeliveryEnum.FECHADA)) {
				int resultado = MessageHelper
						.openQuestionCustom("Esta nota est\u00e1 vinculada a um delivery!\nDeseja reabri-lo?",
								"Reabrir", "Cancelar o delivery", "Fechar", false);
				if (resultado == 1000) {
					log.debug("Reabrindo delivery do auxiliar venda.");
					new DeliveryViewModel().reabrirDelivery(auxiliar.getDelivery());
					// The sale is saved a second time so the unlinking is persisted.
					auxiliar.setDelivery(null);
					salvar(auxiliar);
				} else if (resultado == 1001) {
					new DeliveryViewModel().excluirRegistroByNota(auxiliar.getDelivery());
				}
			} else if (!auxiliar.getDelivery().getStatus().equals(StatusDeliveryEnum.CANCELADA)) {
				if (MessageHelper
						.openQuestionYesNo("Esta venda est\u00e1 vinculada a um delivery!\nDeseja cancelar?") == IDialogConstants.YES_ID) {
					new DeliveryViewModel().excluirRegistroByNota(auxiliar.getDelivery());
				}
			}
		}
	}
	
	


	/**
	 * Reverses every cash movement of the sale and adds the customer name to the message. A
	 * private person uses nomeFantasia, a company uses razaoSocial, and "não identificado" is used
	 * when the sale has no customer.
	 */
	private void gerarMovimentacaoCaixa(String msg, AuxiliarVenda auxiliarVenda) {
		List<MovimentacaoCaixa> movimentacoesOrigem = new MovimentacaoCaixaService()
				.movsByAuxiliarVenda(auxiliarVenda);
		for (MovimentacaoCaixa mov : movimentacoesOrigem) {
			ClienteFornecedor destinatario = mov.getAuxiliarVenda().getClienteFornecedor();
			String nome = "n\u00e3o identificado";
			if (destinatario != null) {
				nome = destinatario.isPessoaFisica() ? destinatario.getNomeFantasia() : destinatario
						.getRazaoSocial();
			}
			new MovimentacaoCaixaService().gerarEstornoAuxiliarVenda(mov, msg + ". Cliente: "
					+ nome, mov.getValor(), auxiliarVenda);
		}
	}

	
	/**
	 * True when every item's valor is zero, including a sale with no items. BigDecimal.equals also
	 * compares scale, so 0 and 0.00 differ. That is why a value matching either BigDecimal.ZERO or
	 * MoneyHelper.ZERO counts as zero.
	 */
	public boolean isTotalZerado() {
		for (ProdutoAuxiliarVenda produto : getAuxiliarVenda().getProdutos()) {
			if (!produto.getValor().equals(BigDecimal.ZERO)
					&& !produto.getValor().equals(MoneyHelper.ZERO))
				return false;
		}
		return true;
	}

	/**
	 * Copies the header fields and clones the items into a new, unsaved sale. The group falls back
	 * to the preference default. Payments by voucher, credit card, crediario or bank slip are
	 * dropped. Payments whose fiscal form is null, voucher, client credit, meal or food voucher
	 * are dropped as well. Returns null, after an error dialog, when an item cannot be cloned.
	 */
	public AuxiliarVenda duplicarAuxiliar(AuxiliarVenda auxiliarVenda) {
		AuxiliarVenda auxiliarDuplicado = new AuxiliarVenda();
		auxiliarDuplicado.setEmpresa(auxiliarVenda.getEmpresa());
		auxiliarDuplicado.setVendedor(auxiliarVenda.getVendedor());
		auxiliarDuplicado.setNomeCliente(auxiliarVenda.getNomeCliente());
		auxiliarDuplicado.setClienteFornecedor(auxiliarVenda.getClienteFornecedor());
		auxiliarDuplicado.setCpfCliente(auxiliarVenda.getCpfCliente());
		auxiliarDuplicado.setObservacoes(auxiliarVenda.getObservacoes());
		auxiliarDuplicado.setValorTaxaEntrega(auxiliarVenda.getValorTaxaEntrega());
		auxiliarDuplicado.setTaxaServico(auxiliarVenda.getTaxaServico());
		auxiliarDuplicado.setNatureza(auxiliarVenda.getNatureza());
		auxiliarDuplicado
				.setGrupo(auxiliarVenda.getGrupo() != null ? auxiliarVenda.getGrupo() : PreferenciaHelper
						.getPreferenciaEmpresaLogada().getGrupoPadraoAuxiliar());
		auxiliarDuplicado.setContaBaixa(auxiliarVenda.getContaBaixa());
		// para as colunas novas do auxiliar (dadosAdicionais e numeroNotaFiscal) adicionar aqui tambem
		for (ProdutoAuxiliarVenda item : auxiliarVenda.getProdutos()) {
			try {
				ProdutoAuxiliarVenda itemNovo = item.clone();
				itemNovo.setAuxiliarVenda(auxiliarDuplicado);
				auxiliarDuplicado.getProdutos().add(itemNovo);
			} catch (CloneNotSupportedException e) {
				log.error("Erro ao clonar o itemauxiliar", e);
				MessageHelper.openError("Ocorreu um erro ao copiar o Item do Auxiliar de venda.");
				return null;
			}
		}
		for (FormaPagamentoAuxiliarVenda pgto : auxiliarVenda.getFormasPagamento()) {
			if((pgto.getVale() != null) || (pgto.getForma() == FormaPagamentoEnum.CARTAOCREDITO) ||
					(pgto.getForma() == FormaPagamentoEnum.CREDIARIO) || (pgto.getForma() == FormaPagamentoEnum.BOLETO_BANCARIO)) {
				continue;
			}
			FormaPagamentoAuxiliarVenda pgtoNovo = pgto.copy();
			// The copy is made before this check. Copies that fail it are simply not added.
			if(pgto.getFormaPagamento() != null && (!pgto.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.VALE) &&
					!pgto.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.CREDITO_CLIENTE)
					&& !pgto.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.VALE_ALIMENTACAO) 
					&& !pgto.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.VALE_REFEICAO))){
				pgtoNovo.setAuxiliarVenda(auxiliarDuplicado);
				auxiliarDuplicado.getFormasPagamento().add(pgtoNovo);
			}
		}
		auxiliarDuplicado.setTabelaPreco(auxiliarVenda.getTabelaPreco());
		return auxiliarDuplicado;
	}

	/**
	 * When the gourmet account already has a panel password, it creates a record with the same
	 * number, linked to the reloaded sale and the currently open lot. Otherwise a new password is
	 * generated only when panel passwords are enabled and either no confirmation is required or
	 * the user confirms. Generation uses the sale held in the field, not aux.
	 */
	private void verificarSenhaPainel(ContaGourmet contaGourmet,AuxiliarVenda aux) throws ParametrosGourmetException {
		Integer senha = serviceSenhaPainel.getSenhaContaGourmet(contaGourmet);
		LoteSenhaPainel lote = null;
		
		LoteSenhaPainelService serviceLote = new LoteSenhaPainelService();
		lote = serviceLote.findLoteAberto();
		if (senha == null) {
			if(EmpresaHelper.getParametrosGourmetEmpresaLogada().isUtilizarSenhaPainel()
					&& ( !EmpresaHelper.getParametrosGourmetEmpresaLogada().isSolicitarSenhaPainel() || MessageHelper.openConfirm("Deseja gerar senha para este pedido?"))) {
				serviceSenhaPainel.gerarSenha(auxiliarVenda, null,null);
			}
		}else {
			SenhaPainel novaSenha = new SenhaPainel();
			novaSenha.setAuxiliarVenda(aux);
			novaSenha.setSenha(senha);
			novaSenha.setLote(lote);
			serviceSenhaPainel.saveOrUpdate(novaSenha);
		}
	}
	
	/**
	 * Applies only when the below-minimum password preference is on. It lists every active item
	 * priced below its minimum and asks for a password once for the whole list. Returns false only
	 * when that dialog is not confirmed. Each item is listed before its product is refreshed, so
	 * the check uses the product state held until then.
	 */
	public boolean validarValorAbaixoMinimoItensAuxiliar() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()) {
			String lista = "";	
			for (ProdutoAuxiliarVenda produtoAux : getAuxiliarVenda().getProdutosAtivos()) {
				lista += listaProdutosValorAbaixo(produtoAux);
				EntityManagerHelper.refresh(produtoAux.getProduto());
			}
			if (!lista.isEmpty()) {
				SolicitacaoSenhaDetailsDialog dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", lista);
				if (dialog.open() != Dialog.OK) {
					return false;
				} else {
					return true;
				}
			}
			return true;
		}
		return true;
	}
	
	/**
	 * Same check for a single item. Without the preference, or with the item above its minimum, it
	 * returns true without opening a dialog.
	 */
	public boolean validarValorAbaixoMinimoItemAuxiliar(ProdutoAuxiliarVenda produtoAux) {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()) {
			String lista = listaProdutosValorAbaixo(produtoAux);
			EntityManagerHelper.refresh(produtoAux.getProduto());
			if (!lista.isEmpty()) {
				SolicitacaoSenhaDetailsDialog dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", lista);
				if (dialog.open() != Dialog.OK) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns an empty string when the item passes the minimum-price check. Otherwise it returns
	 * one line with the description, cut to 17 characters plus "..." when longer than 20. The
	 * minimum shown is quantity × valorMinimo, for example 2 × 5.00 = 10.00. The informed value is
	 * price × quantity minus the discount.
	 */
	public String listaProdutosValorAbaixo(ProdutoAuxiliarVenda produtoAux) {
		StringBuilder sbProdutos = new StringBuilder();
		if(!new ProdutoService().validarValorMinimo(produtoAux.getProduto(), produtoAux.getValor(), produtoAux.getDesconto(), produtoAux.getQuantidade())) {
			if (produtoAux.getDescricaoProduto().length() > 20) {
				sbProdutos.append(produtoAux.getDescricaoProduto().substring(0, 17)).append("...");
			}
			else {
				sbProdutos.append(produtoAux.getDescricaoProduto());
			}
			sbProdutos.append(". Valor m\u00ednimo: ");
			sbProdutos.append(NumberFormat.getCurrencyInstance().format(produtoAux.getQuantidade().multiply(produtoAux.getProduto().getValorMinimo())));
			sbProdutos.append(" - Informado: ");
			sbProdutos.append(NumberFormat.getCurrencyInstance().format(MoneyHelper.subtrair((produtoAux.getValor().multiply(produtoAux.getQuantidade())), produtoAux.getDesconto())));
			sbProdutos.append("\n");
		}
		return sbProdutos.toString();
	}
	
	/**
	 * Only the item discounts are zeroed. The sale's desconto and totals stay as they were until
	 * recalcularValorVenda runs.
	 */
	public void zerarDesconto() {
		for (ProdutoAuxiliarVenda produto : getAuxiliarVenda().getProdutos()) {
			produto.setDesconto(BigDecimal.ZERO);
		}		
	}
}
