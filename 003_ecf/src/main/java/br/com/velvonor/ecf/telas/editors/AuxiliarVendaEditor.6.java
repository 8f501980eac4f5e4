package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.aplicacao.viewmodel.AuxiliarVendaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.CupomFiscalViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.telas.dialogs.InformarTipoPagamentoDialog;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescontoItemAuxiliarVenda;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescricaoItemAuxiliarVenda;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeItemAuxiliarVenda;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorUnitarioItemAuxiliarVenda;
import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

// Sales screen editor: enabling and disabling its fields and buttons, table editing support,
// payment and change checks, and sending the sale to the fiscal document (NFC-e / CF-e SAT) emitters.
public class AuxiliarVendaEditor extends VelvonorEditor {
	private Table tableVenda;
	private AuxiliarVendaViewModel viewModel;
	private Text txtProdutoEan;
	private TableViewer tvProdutosVenda;
	private TableViewerColumn tvcDescricao;
	private TableViewerColumn tvcValorUnitario;
	private TableViewerColumn tvcQuantidade;
	private TableViewerColumn tvcDesconto;
	private Button btnDesconto;
	private Button btnCancelarItem;
	private Button btnProdutos;
	private static Button btnPagamento;
	private Button btnRemoverPagto;
	private Button btnSelecionarTabelaPreco;
	private Button btnLimparTabelaPreco;
	private Text txtCnpj;
	private Text txtValorTotal;
	private Text txtTabelaPreco;
	private boolean nfceEmEmissao;
	private MovimentacaoCreditoEntrada valeTroco = new MovimentacaoCreditoEntrada();
	private Button btnValeTroco;
	private Logger log = Logger.getLogger(AuxiliarVendaEditor.class);
	private Text txtTaxaServico;
	private Button btnLimparTaxaServico;
	private Label lblTroco_1;
	private Label lblValorPrazo;
	private Text txtTaxaEntrega;
	private Button btnLimparTaxaEntrega;
	private ImageHyperlink linkIconRemoverDesconto;
	public ComboViewer cvTipoTaxa;

	/**
	 * Habilita os campos da venda; os de tabela de preço apenas se a empresa utiliza tabela de preço.
	 */
	private void ativarCamposVenda() {
		// Runs first so desconto and cancelar item follow the product and payment state instead of
		// being forced on with the other fields.
		verificaBtnDescontoCancelarItem();
		btnProdutos.setEnabled(true);
		txtProdutoEan.setEditable(true);
		tvProdutosVenda.getTable().setEnabled(true);
		btnLimparTaxaServico.setEnabled(true);
		txtTaxaServico.setEnabled(true);
		txtTaxaEntrega.setEnabled(true);
		cvTipoTaxa.getCombo().setEnabled(true);
		btnLimparTaxaEntrega.setEnabled(true);

		// The price table controls are only switched on here and never switched off in this
		// method, so a company without price tables keeps whatever state they already had.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			btnSelecionarTabelaPreco.setEnabled(true);
			btnLimparTabelaPreco.setEnabled(true);
			txtTabelaPreco.setEnabled(true);
		}
	}
	
	public void desativarTabela() {
			// Returns without touching the table when product entry is still enabled or the
			// company changed the PDV colours, so the read-only setup below only applies to a
			// locked sale with default colours.
			if (btnProdutos.getEnabled() == true ||  PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada()== true){
				return;
			}

		// The table stays enabled even in this read-only mode; the editing supports built with
		// false are what stop the cells from being edited.
		tvProdutosVenda.getTable().setEnabled(true);

		tvcDescricao.setEditingSupport(new EditarDescricaoItemAuxiliarVenda(tvProdutosVenda, false));
		tvcValorUnitario.setEditingSupport(new EditarValorUnitarioItemAuxiliarVenda(tvProdutosVenda,this,viewModel, false));
		tvcQuantidade.setEditingSupport(new EditarQuantidadeItemAuxiliarVenda(tvProdutosVenda,this,viewModel, false));
		tvcDesconto.setEditingSupport(new EditarDescontoItemAuxiliarVenda(tvProdutosVenda,this,viewModel, false));

		// Assumes the table always has a context menu; getMenu() returning null would throw here.
		for(final MenuItem item : tableVenda.getMenu().getItems()) {
			item.setEnabled(false);
		}

		for (final TableColumn column : tableVenda.getColumns()) {
			column.setMoveable(false);
			column.setResizable(false);
		}
	}

	/**
	 * Ativa todos os recursos da tabela.
	 */
	public void ativarTabela() {
		tvProdutosVenda.getTable().setEnabled(true);

		tvcDescricao.setEditingSupport(new EditarDescricaoItemAuxiliarVenda(tvProdutosVenda, true));
		tvcValorUnitario.setEditingSupport(new EditarValorUnitarioItemAuxiliarVenda(tvProdutosVenda,this,viewModel, true));
		tvcQuantidade.setEditingSupport(new EditarQuantidadeItemAuxiliarVenda(tvProdutosVenda,this,viewModel, true));
		tvcDesconto.setEditingSupport(new EditarDescontoItemAuxiliarVenda(tvProdutosVenda,this,viewModel, true));

		for(final MenuItem item : tableVenda.getMenu().getItems()) {
			item.setEnabled(true);
		}

		for (final TableColumn column : tableVenda.getColumns()) {
			column.setMoveable(true);
			column.setResizable(true);
		}
	}

	/**
	 * Verifica as condições dos botões iniciais e os habilita caso seja necessário.
	 */
	private void verificarFuncoesBotoes() {
		verificaBtnDescontoCancelarItem();
		verificaBtnPagamento();
		verificaBtnRemoverPagamento();
		verificaBtnValeTroco();
	}

	/**
	 * Habilita desconto e cancelamento de item apenas quando há produtos e nenhum pagamento inserido.
	 */
	public boolean verificaBtnDescontoCancelarItem(){

		if (viewModel.getAuxiliarVenda().getProdutos() != null && !viewModel.getAuxiliarVenda().getProdutos().isEmpty()) {

			// Once any payment exists, items and discounts are frozen because changing them would
			// alter a total that has already been partly paid.
			if (!viewModel.getAuxiliarVenda().getFormasPagamento().isEmpty()) {
				this.btnCancelarItem.setEnabled(false);
				this.btnDesconto.setEnabled(false);
				this.linkIconRemoverDesconto.setEnabled(false);
				return false;
			}

			// Cancelling an item is only offered when the sale has at least two items, so the last
			// remaining item cannot be cancelled.
			if (viewModel.quantidadeProdutos() < 2) {
				this.btnCancelarItem.setEnabled(false);
			} else {
				this.btnCancelarItem.setEnabled(true);
			}

			this.btnDesconto.setEnabled(true);
			this.linkIconRemoverDesconto.setEnabled(true);
			return true;
		}

		this.btnCancelarItem.setEnabled(false);
		this.btnDesconto.setEnabled(false);
		this.linkIconRemoverDesconto.setEnabled(false);

		return false;

	}

	/**
	 * Desabilita o pagamento e as taxas quando o total está zerado, não há produtos ou o valor já foi recebido.
	 */
	public boolean verificaBtnPagamento(){
		// A zero total is checked before the product list, so it disables everything even when
		// products exist.
		if(viewModel.isTotalZerado()){
			btnPagamento.setEnabled(false);
			txtTaxaEntrega.setEnabled(false);
			txtTaxaServico.setEnabled(false);
			cvTipoTaxa.getCombo().setEnabled(false);
			btnLimparTaxaEntrega.setEnabled(false);
			btnLimparTaxaServico.setEnabled(false);
			return false;
		}
			
  		if (viewModel.getAuxiliarVenda().getProdutos() != null && !viewModel.getAuxiliarVenda().getProdutos().isEmpty()){
			// A total less than or equal to the amount received means the sale is fully paid.
			// Example: total 50.00 and received 50.00 gives compareTo 0, so payment and the fees
			// are locked.
			if(viewModel.getAuxiliarVenda().getValorTotalDocumento().compareTo(viewModel.getAuxiliarVenda().getValorRecebido()) <= 0){
	  			btnPagamento.setEnabled(false);
				txtTaxaEntrega.setEnabled(false);
				txtTaxaServico.setEnabled(false);
				cvTipoTaxa.getCombo().setEnabled(false);
				btnLimparTaxaEntrega.setEnabled(false);
				btnLimparTaxaServico.setEnabled(false);
				return false;
			}
  			   		
			txtTaxaServico.setEnabled(true);
			cvTipoTaxa.getCombo().setEnabled(true);
			txtTaxaEntrega.setEnabled(true);
	  		btnPagamento.setEnabled(true);
			btnLimparTaxaEntrega.setEnabled(true);
			btnLimparTaxaServico.setEnabled(true);
			return true;
		}
		
    	btnPagamento.setEnabled(false);
		txtTaxaEntrega.setEnabled(false);
		txtTaxaServico.setEnabled(false);
		cvTipoTaxa.getCombo().setEnabled(false);
		btnLimparTaxaEntrega.setEnabled(false);
		btnLimparTaxaServico.setEnabled(false);
		return false;
	}

	/**
	 * Verifica quando não houver pagamento inserido.
	 */
	public boolean verificaBtnRemoverPagamento() {
		// With no payments the button is left in its current state, not disabled; only the
		// enabling path is handled here.
		if(viewModel.getAuxiliarVenda().getFormasPagamento().isEmpty()) {
			return false;
		}

		btnRemoverPagto.setEnabled(true);
		return true;
	}

	public boolean verificaBtnValeTroco() {
		for(final FormaPagamentoAuxiliarVenda forma : viewModel.getAuxiliarVenda().getFormasPagamento()) {
			// A sale that already has a VALE payment cannot generate another change voucher.
			if(forma.getForma().equals(FormaPagamentoEnum.VALE)){
				btnValeTroco.setEnabled(false);
				return false;
			}
		}

		// The voucher is offered only when the label reads exactly "TROCO" and the change is
		// strictly positive; a change of 0.00 keeps it disabled.
		if(lblTroco_1.getText().equals("TROCO") && viewModel.getAuxiliarVenda().getTroco().compareTo(BigDecimal.ZERO) > 0){
			btnValeTroco.setEnabled(true);
			return true;
		}

		btnValeTroco.setEnabled(false);
		return false;
	}

	private boolean validacaoCpfCnpj() {
		final String cpfCnpjText = FormatterHelper.getNumbers(txtCnpj.getText());

		// Only the digits count: 11 digits are checked as a CPF, 14 as a CNPJ, and any other
		// length, including an empty field, is rejected.
		if(cpfCnpjText.length() == 11) {
			if(!CpfValidator.isCPF(cpfCnpjText)) {
				NotifierHelper.notifyErro("Ocorreu um erro", "O CPF informado é inválido");
				return false;
			}
		}else if(cpfCnpjText.length() == 14) {
			if(!new CnpjValidator().isValid(cpfCnpjText, null)) {
				NotifierHelper.notifyErro("Ocorreu um erro", "O CNPJ informado é inválido");
				return false;
			}
		}else {
			NotifierHelper.notifyErro("Ocorreu um erro", "O número informado não corresponde a um CPF/CNPJ");
			return false;
		}


		return true;
	}
	
	public boolean formaOrigemPedido() {
		if (viewModel.getAuxiliarVenda().getPedidos() != null && !viewModel.getAuxiliarVenda().getPedidos().isEmpty() ) {
			for(final Pedido pedido : viewModel.getAuxiliarVenda().getPedidos()){
				// True only when there is at least one order and every order has payment form 1;
				// an empty or null list gives false.
				if (pedido.getFormaPagamento().intValue() != 1){
					return false;
				}
			}
		} else {
			return false;
		}
		
		return true;
	}
	
	private boolean validarVendaAVistaOuAPrazo() {
		final String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
		
		// The cash or credit dialog is shown only before the first payment, so the choice cannot
		// change after a payment has been added.
		if(viewModel.getAuxiliarVenda().getFormasPagamento().isEmpty()) {
			InformarTipoPagamentoDialog dialog = new InformarTipoPagamentoDialog(txtValorTotal.getText(), lblValorPrazo.getText(), formaOrigemPedido());
			if(dialog.open() == Dialog.OK) {
				viewModel.getAuxiliarVenda().setVendaAPrazo(dialog.isVendaAPrazo());
				
				// Service fee values per item are rebuilt for the chosen mode before the total is
				// recalculated, because credit items use the credit price as the base.
				if(viewModel.getAuxiliarVenda().getTaxaServico() != null)  {
					atualizarValorItens();
				}
				
				viewModel.recalcularValorVenda(tipoTaxaSelecionado);
			}else {
				return false;
			}
		}
		
		return true;
	}

	private void atualizarValorItens() {
		if(viewModel.getAuxiliarVenda().isVendaAPrazo()) {
			for(final ProdutoAuxiliarVenda item : viewModel.getAuxiliarVenda().getProdutos()) {
				// Example: a credit price of 100.00 with a 10 percent service fee gives a fee of
				// 10.00 per unit, assuming calcularValorPercentual takes a percentage.
				item.setValorTaxaServicoPrazo(MoneyHelper.calcularValorPercentual(item.getValorPrazo(), viewModel.getAuxiliarVenda().getTaxaServico()));
			}
		}else {
			for(final ProdutoAuxiliarVenda item : viewModel.getAuxiliarVenda().getProdutos()) {
				item.setValorTaxaServico(MoneyHelper.calcularValorPercentual(item.getValorUnitario(), viewModel.getAuxiliarVenda().getTaxaServico()));
			}
		}
	}
	
	public boolean verificarFormaPagamentoCrediarioCredito() {
		for(final FormaPagamentoAuxiliarVenda forma : viewModel.getAuxiliarVenda().getFormasPagamento()){
			if(forma.getForma().equals(FormaPagamentoEnum.CREDIARIO) || forma.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)){
				return true;
			}
		}
		
		return false;
	}

	
	public void emitirNFCeSat() {
		// Save is disabled before any check, so it stays disabled even on the early returns below.
		btnSalvar.setEnabled(false);

		if(!ValidatorHelper.verificarVendaOrigemPedido(viewModel.getAuxiliarVenda()).isOK()){
			NotifierHelper.notifyWarn("Venda já concluída", "Venda já concluída anteriormente!");
			return;
		}
		
		// Verificando se o cliente é válido
		if(viewModel.getAuxiliarVenda().getClienteFornecedor() != null) {
			if(!ClienteFornecedorHelper.validarCliForEmissao(viewModel.getAuxiliarVenda().getClienteFornecedor(), "br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor")) {
				return;
			}
			viewModel.getAuxiliarVenda().setCpfCliente(viewModel.getAuxiliarVenda().getClienteFornecedor().getCpfCnpj());
		}

		// Verificando se o cliente anônimo quer a obrigatoriedade do preenchimento do CPF
		if(PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getCpfNota() && StringUtils.isEmpty(viewModel.getAuxiliarVenda().getCpfCliente())) {
			// The CPF dialog opens only when the preference requires it and no CPF has been taken
			// from the customer.
			viewModel.abrirDialogCpfNota();
		}
		
		// This flag stops a second emission while one is running. It goes back to false only when
		// the conversion fails; after a transmission or an exception it stays true.
		if(nfceEmEmissao) {
			NotifierHelper.notifyWarn("Venda já concluída", "Venda está em processo de emissão!");
			return;
		}else if(!nfceEmEmissao) {
			nfceEmEmissao = true;
		}

		try {
			// A failure setting the change is reported but does not stop the emission that
			// follows.
			viewModel.setarTroco();
		}catch(Exception e) {
			log.error("Ocorreu um erro ao inserir o troco na forma de pagamento", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao inserir o troco na forma de pagamento", e.getMessage());
		}

		try {
			// NFC-e takes priority: when both modules are present only the NFC-e is emitted.
			if(ModuloHelper.containsNotaFiscalConsumidor()) {
				final NotaFiscalConsumidorViewModel viewNFCe = new NotaFiscalConsumidorViewModel();
				// The change voucher is attached only on the NFC-e path; the SAT paths do not set
				// it.
				viewModel.getAuxiliarVenda().setValeTroco(valeTroco);
			
				if(!viewNFCe.converterAuxiliarVendaEmNFCe(viewModel.getAuxiliarVenda()).isOK()){
					nfceEmEmissao = false;
					return;
				}

				final IStatus retorno = viewNFCe.transmitirNotaFiscalConsumidor();

				// A status other than OK_STATUS unlocks the finishing buttons so the operator can
				// act again.
				if(!retorno.equals(Status.OK_STATUS)) {
					this.bloquearDesbloquearBotoesFinalizacao(null);
				}
			}else if(ModuloHelper.containsCupomFiscalSAT()) {				
				final CupomFiscalViewModel viewSat = new CupomFiscalViewModel();
							
				if(viewSat.converterAuxiliarVendaEmCupom(viewModel.getAuxiliarVenda()).isOK()) {
					final IStatus retorno = viewSat.transmitirCupomFiscalAposSalvo(true);
					
					if(!retorno.equals(Status.OK_STATUS)) {
						this.bloquearDesbloquearBotoesFinalizacao(null);
					}
				}else {
					nfceEmEmissao = false;
					return;
				}
				
			}
			
		}catch(NullParametroNcmException e) {
			log.error("Erro ao buscar tributação por NCM", e);
			MessageHelper.openErrorStatus("Erro ao buscar tributação por NCM", e.getMessage(), ExceptionHelper.getStackTrace(e));
		}catch (Exception e) {
			log.error("Ocorreu um erro ao gerar a NFC-e", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao gerar a NFC-e", e.getMessage());
		} 
	}
	
	/**
	 * Emite o cupom fiscal SAT da venda.
	 */
	public void emitirCFeSat() {
		if(!ValidatorHelper.verificarVendaOrigemPedido(viewModel.getAuxiliarVenda()).isOK()){
			NotifierHelper.notifyWarn("Venda já concluída", "Venda já concluída anteriormente!");
			return;
		}

		// Verificando se o cliente é válido
		if(viewModel.getAuxiliarVenda().getClienteFornecedor() != null) {
			// Unlike emitirNFCeSat, this passes an empty origin string to the customer validation.
			if(!ClienteFornecedorHelper.validarCliForEmissao(viewModel.getAuxiliarVenda().getClienteFornecedor(), "")) {
				return;
			}
			viewModel.getAuxiliarVenda().setCpfCliente(viewModel.getAuxiliarVenda().getClienteFornecedor().getCpfCnpj());
		}

		// Verificando se o cliente anônimo quer a obrigatoriedade do preenchimento do CPF
		if(PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getCpfNota() && StringUtils.isEmpty(viewModel.getAuxiliarVenda().getCpfCliente())) {
			viewModel.abrirDialogCpfNota();
		}
		
		if(nfceEmEmissao) {
			NotifierHelper.notifyWarn("Venda já concluída", "Venda está em processo de emissão!");
			return;
		}else if(!nfceEmEmissao) {
			nfceEmEmissao = true;
		}

		try {
			viewModel.setarTroco();
		}catch(Exception e) {
			log.error("Ocorreu um erro ao inserir o troco na forma de pagamento", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao inserir o troco na forma de pagamento", e.getMessage());
		}

		try {
			// Without the SAT module nothing is emitted, yet the emission flag remains set.
			if(ModuloHelper.containsCupomFiscalSAT()) {
				final CupomFiscalViewModel viewSat = new CupomFiscalViewModel();
							
				if(viewSat.converterAuxiliarVendaEmCupom(viewModel.getAuxiliarVenda()).isOK()) {
					// The transmission status is ignored here, so the finishing buttons are not
					// unlocked when it fails.
					viewSat.transmitirCupomFiscalAposSalvo(true);
				}else {
					nfceEmEmissao = false;
					return;
				}
				
			}
			
		}catch (Exception e) {
			log.error("Ocorreu um erro ao gerar o CF-e SAT", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao gerar o CF-e SAT", e.getMessage());
		} 
	}
}
