package br.com.velvonor.ecf.telas.editors;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.DeliveryViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoImpressaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.telas.tree.contentProvider.ItemDeliveryTreeContentProvider;

import java.math.BigDecimal;
import java.util.List;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DeliveryEditor extends VelvonorEditor {

	protected DataBindingContext bindingContext;

	private DeliveryViewModel viewModelDelivery = new DeliveryViewModel();
	private TableViewer tvAgrupados;
	private Label lblValorTaxaEntrega;
	private Label lblTotalDescontos;
	private Label lblTotal;
	private Label lblTotalPrazo;
	private Label lblValorAdicionais;
	/**
	 * Because this field is static, every DeliveryEditor instance shares one tree viewer, and the
	 * most recent assignment wins.
	 */
	private static TreeViewer treeViewerItens;
	private Text txtTelefone;
	private Text txtCliente;
	private Text txtCpfCNpj;
	private Text txtCep;
	private Text txtEndereco;
	private Text txtNumeroEndereco;
	private Text txtCidade;
	private Text txtBairro;
	private Text txtReferencia;
	private Text txtEntregador;
	private Text txtValorEntrega;
	private Label lblValorTroco;
	private TableViewer tvFormasPagamento;
	private Text txtComplemento;
	private Text txtTaxaServico;
	private Text txtVendedor;

	protected DataBindingContext initDataBinding() {

		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtTelefoneObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtTelefone);
		// Every value and list below observes the delivery object returned at this moment. If the
		// view model later holds a different delivery, these bindings keep tracking the old one
		// until initDataBinding runs again.
		IObservableValue<Object> telefoneViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("telefone").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtTelefoneObserveWidget, telefoneViewModelDeliverygetDeliveryObserveValue, null, null);
		IObservableValue<String> observeTextTxtClienteObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtCliente);
		IObservableValue<Object> clientenomeRazaoViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("nomeCliente").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtClienteObserveWidget, clientenomeRazaoViewModelDeliverygetDeliveryObserveValue, null, null);
		IObservableValue<String> observeTextTxtCpfCNpjObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtCpfCNpj);
		IObservableValue<Object> clientecnpjViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("cpfCliente").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtCpfCNpjObserveWidget, clientecnpjViewModelDeliverygetDeliveryObserveValue, null, null);
		// With SWT.None the text observable fires no change events, so typing in this field does
		// not update the model. Model changes are still shown in the field. City, delivery person
		// and seller are bound the same way.
		IObservableValue<String> observeTextTxtCepObserveWidget = (IObservableValue) WidgetProperties.text(SWT.None).observe(txtCep);
		IObservableValue<Object> cepViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("cep").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtCepObserveWidget, cepViewModelDeliverygetDeliveryObserveValue, null, null);
		IObservableValue<String> observeTextTxtEnderecoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtEndereco);
		IObservableValue<Object> enderecoViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("endereco").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtEnderecoObserveWidget, enderecoViewModelDeliverygetDeliveryObserveValue, null, null);
		IObservableValue<String> observeTextTxtNumeroEnderecoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify)
				.observe(txtNumeroEndereco);
		IObservableValue<Object> numeroViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("numeroEndereco").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtNumeroEnderecoObserveWidget, numeroViewModelDeliverygetDeliveryObserveValue, null, null);
		IObservableValue<String> observeTextTxtBairroObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtBairro);
		IObservableValue<Object> bairroViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("bairro").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtBairroObserveWidget, bairroViewModelDeliverygetDeliveryObserveValue, null, null);
		IObservableValue<String> observeTextTxtComplementoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtComplemento);
		IObservableValue<Object> complenmentoViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("complemento").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtComplementoObserveWidget, complenmentoViewModelDeliverygetDeliveryObserveValue, null, null);
		IObservableValue<String> observeTextTxtCidadeObserveWidget = (IObservableValue) WidgetProperties.text(SWT.None).observe(txtCidade);
		// A nested path is resolved through the delivery's cidade object, so the displayed value
		// follows whichever city is set on the delivery.
		IObservableValue<Object> cidademunicipioSiglaEstadoViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("cidade.municipioSiglaEstado")
				.observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtCidadeObserveWidget, cidademunicipioSiglaEstadoViewModelDeliverygetDeliveryObserveValue, null, null);
		IObservableValue<String> observeTextTxtReferenciaObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtReferencia);
		IObservableValue<Object> referenciaViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("referencia").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtReferenciaObserveWidget, referenciaViewModelDeliverygetDeliveryObserveValue, null, null);
		// Labels cannot be edited, so in practice only the model-to-label direction with its
		// BigDecimal formatting is used.
		IObservableValue<String> observeTextLabelTotalObserveWidget = (IObservableValue) WidgetProperties.text().observe(lblTotal);
		IObservableValue<Object> valorTotalServicegetDeliveryObserveValue = PojoProperties.value("valorTotalAVista").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextLabelTotalObserveWidget, valorTotalServicegetDeliveryObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2, 2));
		// The time-payment total is bound only when this preference is on. Otherwise lblTotalPrazo
		// keeps whatever text it had before.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			IObservableValue<String> observeTextLabelTotalPrazoObserveWidget = (IObservableValue) WidgetProperties.text().observe(lblTotalPrazo);
			IObservableValue<Object> valorTotalPrazoServicegetDeliveryObserveValue = PojoProperties.value("valorTotalPrazo").observe(viewModelDelivery.getDelivery());
			bindingContext.bindValue(observeTextLabelTotalPrazoObserveWidget, valorTotalPrazoServicegetDeliveryObserveValue,
					DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 2));
		}
		IObservableValue<String> observeTextLabelTotalDescontoObserveWidget = (IObservableValue) WidgetProperties.text().observe(lblTotalDescontos);
		IObservableValue<Object> valorDescontoSelecttServicegetDeliveryObserveValue = PojoProperties.value("desconto").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextLabelTotalDescontoObserveWidget, valorDescontoSelecttServicegetDeliveryObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 2));
		IObservableValue<String> observeTextLabelValorAdicionaisSelecionadoObserveWidget = (IObservableValue) WidgetProperties.text().observe(lblValorAdicionais);
		IObservableValue<Object> valorAdicionaisSelecttServicegetDeliveryObserveValue = PojoProperties.value("adicionais").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextLabelValorAdicionaisSelecionadoObserveWidget, valorAdicionaisSelecttServicegetDeliveryObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 2));
		IObservableValue<String> observeTextLabelvalorTrocoSelecionadoObserveWidget = (IObservableValue) WidgetProperties.text().observe(lblValorTroco);
		IObservableValue<Object> valorTrocoSelecttServicegetDeliveryObserveValue = PojoProperties.value("troco").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextLabelvalorTrocoSelecionadoObserveWidget, valorTrocoSelecttServicegetDeliveryObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 2));
		IObservableValue<String> observeTextLabelvalorTaxaSelecionadoObserveWidget = (IObservableValue) WidgetProperties.text().observe(lblValorTaxaEntrega);
		IObservableValue<Object> taxaEntregaSelecttServicegetDeliveryObserveValue = PojoProperties.value("taxaEntrega").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextLabelvalorTaxaSelecionadoObserveWidget, taxaEntregaSelecttServicegetDeliveryObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 2));
		IObservableValue<String> observeTextTxtEntregadorObserveWidget = (IObservableValue) WidgetProperties.text(SWT.None).observe(txtEntregador);
		IObservableValue<Object> entregadorViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("entregador.nome").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtEntregadorObserveWidget, entregadorViewModelDeliverygetDeliveryObserveValue, null, null);
		IObservableValue<String> observeTextTxtVendedorObserveWidget = (IObservableValue) WidgetProperties.text(SWT.None).observe(txtVendedor);
		IObservableValue<Object> vendedorViewModelDeliverygetDeliveryObserveValue = PojoProperties.value("vendedor.nome").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtVendedorObserveWidget, vendedorViewModelDeliverygetDeliveryObserveValue, null, null);
		// The delivery fee text field shares the observable of the fee label
		IObservableValue<String> observeTextTxtTaxaEntregaSelecionadoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtValorEntrega);
		// Both this editable field and the fee label are bound to the same model observable, so a
		// value typed here refreshes the label too. This binding formats with (2, 14) where the
		// label uses (2, 2).
		bindingContext.bindValue(observeTextTxtTaxaEntregaSelecionadoObserveWidget, taxaEntregaSelecttServicegetDeliveryObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		// The grouped items list comes from the view model itself, not from the delivery, so it is
		// unaffected if the delivery is replaced.
		IObservableList<Object> selfListProdutosAgrupados = PojoProperties.list("itensAgrupados").observe(viewModelDelivery);
		tvAgrupados.setInput(selfListProdutosAgrupados);
		IObservableList<Object> listFormasPagamento = PojoProperties.list("formasPagamento").observe(viewModelDelivery.getDelivery());
		tvFormasPagamento.setInput(listFormasPagamento);

		IObservableValue<String> observeTextTxtTaxaServicoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtTaxaServico);
		IObservableValue<Object> taxaServicoServicegetAuxiliarVendaObserveValue = PojoProperties.value("taxaServico").observe(viewModelDelivery.getDelivery());
		bindingContext.bindValue(observeTextTxtTaxaServicoObserveWidget, taxaServicoServicegetAuxiliarVendaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		// This is called after every binding has been created so that it applies to all of them.
		bindingEnabled(bindingContext);

		return bindingContext;
	}

	/**
	 * Rebuilds the item tree from the current delivery's products. The old rows are cleared first,
	 * then the content provider is set before the input, since the viewer needs a provider when
	 * the input arrives.
	 */
	private void bindingTreeViewer() {
		treeViewerItens.getTree().removeAll();
		treeViewerItens.setContentProvider(new ItemDeliveryTreeContentProvider());
		treeViewerItens.setInput(viewModelDelivery.getDelivery().getProdutos());
	}

	public DeliveryViewModel getViewModelDelivery() {
		return viewModelDelivery;
	}

	/**
	 * Prints the receipt directly when the automatic-print parameter is on. Otherwise it opens a
	 * preview instead.
	 */
	public void imprimirComprovanteDelivery() {
		if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteDelivery()) {
			this.viewModelDelivery.imprimirComprovante(viewModelDelivery.getDelivery());
		} else {
			this.viewModelDelivery.visualizarComprovante(viewModelDelivery.getDelivery());
		}
	}

	/**
	 * Sends only the products passed in, together with the view model's list of new add-ons, for
	 * the kitchen receipt.
	 */
	public void imprimirComprovanteCozinha(List<ItemDelivery> produtosAdicionados) {
		GrupoImpressaoViewModel.imprimirComprovanteDelivery(produtosAdicionados, this.viewModelDelivery.getDelivery(), this.viewModelDelivery.getListaNovosAdicionais());
	}

	/**
	 * Default observations are applied only to a delivery that has not been saved yet (id is
	 * null). A null or empty preference leaves the current observations unchanged, and a saved
	 * delivery is never overwritten.
	 */
	private void atualizarObservacoes() {
		String obs = PreferenciaHelper.getPreferenciaEmpresaLogada().getObservacoesDelivery();
		if (this.viewModelDelivery.getDelivery().getId() == null) {
			if (obs != null && !obs.isEmpty()) {
				this.viewModelDelivery.getDelivery().setObservacoes(obs);
			}
		}

	}

	// Applies the preferred service fee to a new delivery, or clears it when the fee is disabled for the chosen mode
	public void setTaxaServico(boolean isBalcao) {
		// The four blocks below are mutually exclusive: mode (balcão or entrega) × mode flag
		// on/off. All of them require an unsaved delivery and a preferred fee greater than zero.
		// If the preferred fee is null or zero, or the delivery already has an id, taxaServico is
		// left untouched. For example, with a preferred fee of 10 and the balcão flag off, a new
		// counter delivery gets 0.
		if (isBalcao && this.viewModelDelivery.getDelivery().getId() == null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas().compareTo(BigDecimal.ZERO) > 0
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTaxaServicoDeliveryBalcao()) {

			this.viewModelDelivery.getDelivery().setTaxaServico(PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas());
		}

		if (!isBalcao && this.viewModelDelivery.getDelivery().getId() == null && PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas().compareTo(BigDecimal.ZERO) > 0
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTaxaServicoDeliveryEntrega()) {

			this.viewModelDelivery.getDelivery().setTaxaServico(PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas());
		}

		// The mode's fee flag is off, so this clears any fee previously set. This matters when the
		// mode is switched after the other branch has applied the fee.
		if (isBalcao && this.viewModelDelivery.getDelivery().getId() == null && PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas().compareTo(BigDecimal.ZERO) > 0
				&& !PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTaxaServicoDeliveryBalcao()) {
			this.viewModelDelivery.getDelivery().setTaxaServico(BigDecimal.ZERO);
		}

		if (!isBalcao && this.viewModelDelivery.getDelivery().getId() == null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas().compareTo(BigDecimal.ZERO) > 0
				&& !PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTaxaServicoDeliveryEntrega()) {
			this.viewModelDelivery.getDelivery().setTaxaServico(BigDecimal.ZERO);
		}
	}

}
