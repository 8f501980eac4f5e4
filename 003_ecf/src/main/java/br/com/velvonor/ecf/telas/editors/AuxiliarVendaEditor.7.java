package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.AuxiliarVendaViewModel;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoTaxaServicoPreferenciaEnum;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import java.math.BigDecimal;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.wb.swt.SWTResourceManager;

public class AuxiliarVendaEditor extends VelvonorEditor {
	private DataBindingContext bindingContext;
	private Logger log = Logger.getLogger(AuxiliarVendaEditor.class);
	private AuxiliarVendaViewModel viewModel;
	private Long origemOrdemServico;
	private Text txtProdutoEan;
	private Text txtDescricaoProduto;
	private TableViewer tvProdutosVenda;
	private Table tableVenda;
	private Text txtPrecoUnitario;
	private Text txtQuantidade;
	private Text txtSubTotal;
	private ImageHyperlink btnLimparCliente;
	private Text txtCliente;
	private Text txtVendedor;
	private Label lblTotalPago;
	private Label lblValorJuros;
	private Label lblTroco;
	private Text txtCnpj;
	private Text txtValorTotal;
	private Text txtTabelaPreco;
	private Button btnEmissaoNFCeSat;
	private ImageHyperlink btnInfCliente;
	private Text txtTaxaServico;
	private Label lblValorPrazo;
	private Label lblTotalDescontos;
	private Button btnEmissaoCfeSat;
	private Text txtTaxaEntrega;
	public ComboViewer cvTipoTaxa;
	private Label lblTroco_1;
	private Composite compositeTotalPrazo;
	private Composite cmpTotalPago;
	private Composite cmpTroco;
	private Composite cmpDescontos;
	private Composite compositeInfoCliente;
	private Label lblDescontos;
	private Label lblJurosacrscimo;
	private Label lblSeparator;
	private Label lblTotalItens;
	private Label lblTotalItensValor;
	private Label lblClienteCad;
	private Label lblCnpj;

	public AuxiliarVendaViewModel getViewModel() {
		return viewModel;
	}

	public Long getOrigemOrdemServico() {
		return origemOrdemServico;
	}

	public void setOrigemOrdemServico(Long origemOrdemServico) {
		this.origemOrdemServico = origemOrdemServico;
	}

	/**
	 * Enables or disables both emission buttons at once. A zero sale total always wins and
	 * disables them, whatever enable says. Each button is checked for null because either one may
	 * not exist on this screen.
	 */
	private void setEnableBtnEmissaoNFceSat(boolean enable) {
		if (btnEmissaoNFCeSat != null) {
			if (viewModel.isTotalZerado()) {
				btnEmissaoNFCeSat.setEnabled(false);
			} else {
				btnEmissaoNFCeSat.setEnabled(enable);
			}
		}
		if (btnEmissaoCfeSat != null) {
			if (viewModel.isTotalZerado()) {
				btnEmissaoCfeSat.setEnabled(false);
			} else {
				btnEmissaoCfeSat.setEnabled(enable);
			}
		}
	}

	/**
	 * true selects the light palette (pale blue background, dark text); false selects the dark
	 * blue background with light text. Every widget referenced here must already be created, since
	 * none is null-checked.
	 */
	public void alterarCor(Boolean isAlterarCor) {
		Color backgroundTabela = isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166);
		Color backgroundNovoCampos = isAlterarCor ? SWTResourceManager.getColor(1) : SWTResourceManager.getColor(33, 55, 166); 
 		Color backgroundCamposDetalhesProduto = isAlterarCor ? SWTResourceManager.getColor(19) : SWTResourceManager.getColor(33, 55, 166); 
 		Color foregroundValorTotal = isAlterarCor ? SWTResourceManager.getColor(36) : SWTResourceManager.getColor(1);
		Color foregroundNovo = isAlterarCor ? SWTResourceManager.getColor(0, 0, 153) : SWTResourceManager.getColor(1);
		Color foregroundTabela = isAlterarCor ? SWTResourceManager.getColor(0, 0, 0) : SWTResourceManager.getColor(1);
		
		tableVenda.setBackground(backgroundTabela);
		txtDescricaoProduto.setBackground(backgroundNovoCampos);
		txtProdutoEan.setBackground(backgroundNovoCampos);
		txtQuantidade.setBackground(backgroundCamposDetalhesProduto);
		txtPrecoUnitario.setBackground(backgroundCamposDetalhesProduto);
		txtSubTotal.setBackground(backgroundCamposDetalhesProduto);
		txtValorTotal.setBackground(backgroundCamposDetalhesProduto); 
		cmpTotalPago.setBackground(backgroundCamposDetalhesProduto); 
		lblTotalPago.setBackground(backgroundCamposDetalhesProduto); 
		cmpTroco.setBackground(backgroundCamposDetalhesProduto);
		lblTroco.setBackground(backgroundCamposDetalhesProduto);
		
		lblSeparator.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));
		lblJurosacrscimo.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));
		lblValorJuros.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));
		cmpDescontos.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));
		lblTotalDescontos.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));
		lblDescontos.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));	
				
		// The deferred-payment total widgets are only recoloured when the company uses that value,
		// because otherwise they are not part of the layout.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			compositeTotalPrazo.setBackground(backgroundCamposDetalhesProduto);
			lblValorPrazo.setBackground(backgroundCamposDetalhesProduto);
		}
		
		lblTotalItens.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));
		lblTotalItensValor.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		compositeInfoCliente.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));
		lblClienteCad.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166)); 
		txtCliente.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166)); 
		btnInfCliente.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166)); 
		lblCnpj.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));
		txtCnpj.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166)); 
		btnLimparCliente.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166)); 
		
		
		lblClienteCad.setForeground(isAlterarCor ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(1));
		txtCliente.setForeground(isAlterarCor ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(1));
		btnInfCliente.setForeground(isAlterarCor ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(1));
		lblCnpj.setForeground(isAlterarCor ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(1));
		txtCnpj.setForeground(isAlterarCor ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(1));
		btnLimparCliente.setForeground(isAlterarCor ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(1));
		
		tableVenda.setForeground(foregroundTabela);
		txtDescricaoProduto.setForeground(foregroundNovo);
		txtProdutoEan.setForeground(foregroundNovo);
		txtQuantidade.setForeground(foregroundNovo);
		txtPrecoUnitario.setForeground(foregroundNovo);
		txtSubTotal.setForeground(foregroundNovo);
		txtValorTotal.setForeground(foregroundValorTotal); 
		lblTotalPago.setForeground(foregroundValorTotal); 	
		lblValorJuros.setForeground(isAlterarCor?SWTResourceManager.getColor(15, 0, 224):SWTResourceManager.getColor(2));
		lblSeparator.setForeground(isAlterarCor?SWTResourceManager.getColor(2):SWTResourceManager.getColor(1));
		lblJurosacrscimo.setForeground(isAlterarCor?SWTResourceManager.getColor(2):SWTResourceManager.getColor(1));
		lblDescontos.setForeground(isAlterarCor?SWTResourceManager.getColor(2):SWTResourceManager.getColor(1));
		lblTotalDescontos.setForeground(isAlterarCor?SWTResourceManager.getColor(3):SWTResourceManager.getColor(255, 196, 17));//#FFC411
		
		// The change amount takes the highlight colour only while its caption reads exactly
		// "TROCO". Any other caption uses the same colour as the total.
		if("TROCO".equals(lblTroco_1.getText()))
			lblTroco.setForeground(!isAlterarCor?SWTResourceManager.getColor(255, 196, 17):SWTResourceManager.getColor(3));//#FFC411
		else {
			lblTroco.setForeground(foregroundValorTotal);
		}
		
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			lblValorPrazo.setForeground(foregroundValorTotal);
		}
		
		lblTotalItens.setForeground(isAlterarCor?SWTResourceManager.getColor(2):SWTResourceManager.getColor(1));
		lblTotalItensValor.setForeground(isAlterarCor?SWTResourceManager.getColor(2):SWTResourceManager.getColor(1));
		
		
		// Forces the table to repaint so rows already drawn pick up the new colours.
		tableVenda.redraw();
	}

	/**
	 * The order matters: bindings are rebuilt first so the widgets show the current sale, then
	 * totals, the table, the item count and the paid/charged values are recalculated. The
	 * taxaServicoSelecionado varargs are passed unchanged to both total calculations.
	 */
	public void atualizarDadosTabela(String... taxaServicoSelecionado) {
		initDataBindings();
		atualizarValorTotal();
		tvProdutosVenda.refresh();
		calcularQuantidadeItens();
		calcularTotalPago(taxaServicoSelecionado);
		recalcularValorTotal(taxaServicoSelecionado);

		// ultimo is -1 for an empty product list, so the detail fields are only filled when there
		// is at least one item. With three items, index 2 is shown.
		int ultimo = viewModel.getAuxiliarVenda().getProdutos().size() - 1;
		if (ultimo >= 0) {
			setDadosProduto(viewModel.getAuxiliarVenda().getProdutos().get(ultimo));
		}
	}

	/**
	 * If the NFC-e button exists, its state alone decides the answer, even when disabled. The CF-e
	 * button is only consulted when the NFC-e button is null.
	 */
	public boolean isBtnEmitirNfcSatLiberado() {
		if (btnEmissaoNFCeSat != null) {
			return btnEmissaoNFCeSat.getEnabled();
		} else if (btnEmissaoCfeSat != null && btnEmissaoCfeSat.getEnabled()) { return true; }
		return false;
	}
	
	/**
	 * Index 0 of the combo is taken as the percentage option and index 1 as the other type, so
	 * this depends on the order the combo items were added. When there is no logged-in company
	 * preference or no default type, the current selection is left as it is.
	 */
	public void verificarTipoTaxaVenda() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoTaxaServicoPadrao() != null) {			
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoTaxaServicoPadrao().equals(TipoTaxaServicoPreferenciaEnum.PERCENTUAL)) {
				cvTipoTaxa.getCombo().select(0);		
			} else {
				cvTipoTaxa.getCombo().select(1);
			}
		}	
	}

	/**
	 * Returns the visible combo text, not the selected element, so callers compare against the
	 * label shown.
	 */
	public String getCvTipoTaxa() {
		return cvTipoTaxa.getCombo().getText().toString();
	}
	
	/**
	 * Each call builds a new DataBindingContext and replaces the field. SWT.Modify bindings push
	 * every keystroke into the AuxiliarVenda model.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtClienteObserveWidget = WidgetProperties.text(SWT.Modify).observe(
				txtCliente);
		IObservableValue<Object> nomeClienteServicegetAuxiliarVendaObserveValue = PojoProperties.value("nomeCliente")
				.observe(viewModel.getAuxiliarVenda());
		bindingContext.bindValue(observeTextTxtClienteObserveWidget, nomeClienteServicegetAuxiliarVendaObserveValue,
				null, null);
		IObservableValue<String> observeTextTxtCnpjObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCnpj);
		IObservableValue<Object> cpfClienteServicegetAuxiliarVendaObserveValue = PojoProperties.value("cpfCliente").observe(
				viewModel.getAuxiliarVenda());
		bindingContext.bindValue(observeTextTxtCnpjObserveWidget, cpfClienteServicegetAuxiliarVendaObserveValue, null,
				null);
		// SWT.NONE observes no widget event, so this binding in practice only carries the nested
		// vendedor.nome value from the model to the field.
		IObservableValue<String> observeTextTxtVendedorObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtVendedor);
		IObservableValue<Object> vendedorFuncionariocodigoNomeServicegetAuxiliarVendaObserveValue = PojoProperties.value(
				"vendedor.nome").observe(viewModel.getAuxiliarVenda());
		bindingContext.bindValue(observeTextTxtVendedorObserveWidget,
				vendedorFuncionariocodigoNomeServicegetAuxiliarVendaObserveValue, null, null);
		// The price table field is optional on this screen; its binding is only created when the
		// widget exists.
		if (txtTabelaPreco != null) {
			IObservableValue<String> observeTextTxtTabPrecoObserveWidget = WidgetProperties.text(SWT.NONE).observe(
					txtTabelaPreco);
			IObservableValue<Object> tabPrecoCodigoNomeServicegetAuxiliarVendaObserveValue = PojoProperties.value(
					"tabelaPreco.nome").observe(viewModel.getAuxiliarVenda());
			bindingContext.bindValue(observeTextTxtTabPrecoObserveWidget,
					tabPrecoCodigoNomeServicegetAuxiliarVendaObserveValue, null, null);
		}

		IObservableValue<String> observeTextTxtTaxaServicoObserveWidget = WidgetProperties.text(SWT.Modify).observe(
				txtTaxaServico);
		IObservableValue<Object> taxaServicoServicegetAuxiliarVendaObserveValue = PojoProperties.value("taxaServico")
				.observe(viewModel.getAuxiliarVenda());
		// The service fee goes through converters with 2 decimal places in both directions, so
		// typed text becomes a BigDecimal and the model value is shown formatted.
		bindingContext.bindValue(observeTextTxtTaxaServicoObserveWidget, taxaServicoServicegetAuxiliarVendaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(2), DataBindHelper.bigDecimalToStringConverter(2, 14));
		
		IObservableValue<String> observeTextTaxaEntregaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTaxaEntrega);
		IObservableValue<Object> taxaEntregaServicegetAuxiliarVendaObserveValue = PojoProperties.value("valorTaxaEntrega").observe(viewModel.getAuxiliarVenda());
		// The delivery fee uses the same converter arguments as the service fee so both fields
		// parse and display alike.
		bindingContext.bindValue(observeTextTaxaEntregaObserveWidget, taxaEntregaServicegetAuxiliarVendaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(2), DataBindHelper.bigDecimalToStringConverter(2, 14));

		return bindingContext;
	}

	/**
	 * Rounds to two places before formatting, so the text always reflects the rounded amount
	 * rather than extra stored digits.
	 */
	private static String formatarBigDecimal(BigDecimal valor) {
		return FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valor));
	}

	/**
	 * When the company preference asks for it, the product search only opens if the password
	 * dialog returns 0, the JFace OK code. Cancelling does nothing. Any exception is logged at
	 * info level and not rethrown.
	 */
	public void validarSenhaBuscarProduto() {
		try {
			if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaBuscarProduto()) {
				abrirSelecaoProdutos();
			} else {
				SolicitacaoSenhaDialog bpd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.BUSCAR_PRODUTO);
				if (bpd.open() == 0) {
					abrirSelecaoProdutos();
				}
			}
		} catch (Exception e) {
			log.info("Ocorreu um erro ao buscar os produtos", e);
		}
	}
	
}
