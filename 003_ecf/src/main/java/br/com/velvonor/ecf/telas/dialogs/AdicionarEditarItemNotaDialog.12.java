package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

public class AdicionarEditarItemNotaDialog extends VelvonorDialog {
	private DataBindingContext bindingContext;
	private NotaFiscal notaFiscal;
	private ItemNotaFiscal itemNotaFiscal;
	private Integer quantidadeCasas;
	private Text txtQtde;
	private Text txtValorUnitario;
	private MoneyTextField txtValorTotal;
	private MoneyTextField txtAliquotaMVA;
	private MoneyTextField txtValorMVA;
	private MoneyTextField txtPerceFCPStRet;
	private MoneyTextField txtPerceFCPSt;
	private Text txtAliqCofins;
	private Text txtAliqIcms;
	private Text txtAliqIpi;
	private Text txtAliqPisCofins;
	private Text txtAliqFcp;
	private Text txtCnpjFabricante;
	private Text txtNumeroPedidoCompra;
	private Text txtNumeroItemPedidoCompra;
	private Text txtEnquadramentoIpi;
	private static Text txtBaseCalc;
	private Text txtBaseCalcRetidoSt;
	private Text txtBaseCalcReducaoICMS;
	private Button btnIpiUnitario;
	private Button btnIndicadorEscalaRelevante;
	private Text txtRedPercBase;
	private Text txtInfAdicional;
	private Text txtDescCfop;
	private Text txtDescProd;
	private Text txtDesconto;
	private Text txtIcmsSTOrigem;
	private Text txtPercFcp;
	private Text txtBcIcmsUfDestino;
	private Text txtAliquotaInternaUfDest;
	private Text txtAliquotaInterestadual;
	private Text txtAliquotaPartilhaDestino;
	private Text txtValorIcmsFcpDest;
	private Text txtValorIcmsDiferimento;
	private Text txtIcmsUfDest;
	private Text txtIcmsUfRemet;
	private Text txtBaseCalculoIcmsStRetRepasse;
	private Text txtValorIcmsStRetRepasse;
	private Text txtValorIcmsOperacao;
	private Text txtValorDesoneracao;
	private Text txtValorICMSEditable;
	private Text txtValorBaseCalcIcmsSt;
	private Text txtValorIcmsRetidoSt;
	private Text txtValorIcmsST;
	private ComboViewer cvMotivoDesoneracao;
	private ComboViewer cvModalidadeBc;
	private ComboViewer cvTipoItem;
	private ComboViewer cvEscalaRelevante;
	private Text txtBaseCalculoIcmsStDestRepasse;
	private Text txtValorIcmsStDestRepasse;
	private MoneyTextField txtIcmsSTDestino;
	private Text txtAliqIpiDevolvido;

	@SuppressWarnings({"OverlyCoupledMethod", "OverlyLongMethod"})
	private DataBindingContext initDataBindings() {
		// Builds every binding between the dialog widgets and itemNotaFiscal, all held in one
		// DataBindingContext so they can be updated or disposed together. It must run only after
		// every widget field and itemNotaFiscal, notaFiscal and quantidadeCasas are set. Each
		// property name passed to PojoProperties.value must match a getter and setter on
		// ItemNotaFiscal, or on the cfop object for the description field.
		bindingContext = new DataBindingContext();
		// The quantity is formatted with the number of decimal places taken from the preference
		// for quantities, not with quantidadeCasas. Renaming the preference or changing how it is
		// read changes how quantities are displayed here.
		IObservableValue<String> txtQtdeObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtQtde);
		IObservableValue itemNotaFiscalQuantidadeObserveValue = PojoProperties.value("quantidade").observe(itemNotaFiscal);
		// No converter is given from text to model, so the context's default conversion handles
		// typed quantities. The explicit converter applies only when the model value is shown in
		// the field.
		bindingContext.bindValue(txtQtdeObserveTextObserveWidget, itemNotaFiscalQuantidadeObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade()));

		// SWT.Modify pushes every keystroke into the model, so partial input such as a lone
		// separator reaches the converter while the user is still typing.
		IObservableValue<String> txtValorUnitarioObserveText = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValorUnitario);
		IObservableValue itemNotaFiscalValorUnitarioObserveValue = PojoProperties.value("valorUnitario").observe(itemNotaFiscal);
		// The unit price uses quantidadeCasas in both directions, so text typed into the field and
		// values read back from the model are handled at the same precision.
		bindingContext.bindValue(txtValorUnitarioObserveText, itemNotaFiscalValorUnitarioObserveValue,
				DataBindHelper.stringToBigDecimalConverter(quantidadeCasas), DataBindHelper.bigDecimalToStringConverter(quantidadeCasas));

		final IObservableValue<String> txtValorTotalObserveText = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValorTotal);
		final IObservableValue itemNotaFiscalValorTotalObserveValue = PojoProperties.value("valorTotal").observe(itemNotaFiscal);
		// Money totals are shown with 2 decimal places. The text-to-model converter gets no
		// precision argument, so the scale of a typed value is left to the helper's default.
		bindingContext.bindValue(txtValorTotalObserveText, itemNotaFiscalValorTotalObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<Object> cvTipoItemObserveSingleSelection = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvTipoItem);
		final IObservableValue itemNotaFiscalTipoItemObserveValue = PojoProperties.value("tipoItem").observe(itemNotaFiscal);
		// A combo selection is bound directly to the model object with no converters. The combo's
		// input must contain values of the same type as the tipoItem property, or the selection
		// cannot be matched when the dialog opens.
		bindingContext.bindValue(cvTipoItemObserveSingleSelection, itemNotaFiscalTipoItemObserveValue,
				null, null);

		final IObservableValue<String> txtAliqIcmsObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtAliqIcms);
		final IObservableValue itemNotaFiscalAliquotaIcmsObserveValue = PojoProperties.value("aliquotaIcms").observe(itemNotaFiscal);
		// Tax rates use 4 decimal places in both directions. The two-argument form of the display
		// converter is used here, while the reduction percentage further down uses the
		// one-argument form.
		bindingContext.bindValue(txtAliqIcmsObserveTextObserveWidget, itemNotaFiscalAliquotaIcmsObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		final IObservableValue<String> txtAliqIpiObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtAliqIpi);
		final IObservableValue itemNotaFiscalAliquotaIpiObserveValue = PojoProperties.value("aliquotaIpi").observe(itemNotaFiscal);
		bindingContext.bindValue(txtAliqIpiObserveTextObserveWidget, itemNotaFiscalAliquotaIpiObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		final IObservableValue<String> txtAliqPisCofinsObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtAliqPisCofins);
		// The widget named for PIS/COFINS is bound to the aliquotaPis property only. COFINS has
		// its own field and property in the next binding.
		final IObservableValue itemNotaFiscalAliquotaPisCofinsObserveValue = PojoProperties.value("aliquotaPis").observe(itemNotaFiscal);
		bindingContext.bindValue(txtAliqPisCofinsObserveTextObserveWidget, itemNotaFiscalAliquotaPisCofinsObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		final IObservableValue<String> txtAliqCofinsObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtAliqCofins);
		final IObservableValue itemNotaFiscalAliquotaCofinsObserveValue = PojoProperties.value("aliquotaCofins").observe(itemNotaFiscal);
		bindingContext.bindValue(txtAliqCofinsObserveTextObserveWidget, itemNotaFiscalAliquotaCofinsObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		// The widget read here is txtAliqFcp, which is bound to percentualFcp. txtPercFcp is a
		// separate widget, bound further down to percFCPUfDest.
		final IObservableValue<String> txtPercFcpObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtAliqFcp);
		final IObservableValue itemNotaFiscalPercentualFcpObserveValue = PojoProperties.value("percentualFcp").observe(itemNotaFiscal);
		bindingContext.bindValue(txtPercFcpObserveTextObserveWidget, itemNotaFiscalPercentualFcpObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		final IObservableValue<String> txtPercIpiDevolvidoObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtAliqIpiDevolvido);
		final IObservableValue itemNotaFiscalPercentualIpiDevolvidoObserveValue = PojoProperties.value("aliquotaIpiDevolvido").observe(itemNotaFiscal);
		bindingContext.bindValue(txtPercIpiDevolvidoObserveTextObserveWidget, itemNotaFiscalPercentualIpiDevolvidoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		// txtBaseCalc is a static field, so its value is shared by every instance of this dialog
		// rather than held per dialog.
		final IObservableValue<String> txtBaseCalcObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtBaseCalc);
		final IObservableValue itemNotaFiscalBaseCalcIcmsObserveValue = PojoProperties.value("baseCalcIcms").observe(itemNotaFiscal);
		bindingContext.bindValue(txtBaseCalcObserveTextObserveWidget, itemNotaFiscalBaseCalcIcmsObserveValue,
				DataBindHelper.stringToBigDecimalConverter(quantidadeCasas), DataBindHelper.bigDecimalToStringConverter(quantidadeCasas));

		// This text field is observed with SWT.NONE instead of SWT.Modify, so typing in it does
		// not raise change events. Model changes still refresh the widget, but edits are not
		// pushed into percentualRedBCIcms the way the Modify-based bindings push theirs.
		final IObservableValue<String> txtRedPercBaseObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtRedPercBase);
		final IObservableValue itemNotaFiscalPercentualRedBCIcmsObserveValue = PojoProperties.value("percentualRedBCIcms").observe(itemNotaFiscal);
		bindingContext.bindValue(txtRedPercBaseObserveTextObserveWidget, itemNotaFiscalPercentualRedBCIcmsObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(4));

		final IObservableValue<Object> cvModalidadeBcObserveSingleSelection = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvModalidadeBc);
		final IObservableValue itemNotaFiscalModalidadeBCSTObserveValue = PojoProperties.value("modalidadeBCST").observe(itemNotaFiscal);
		bindingContext.bindValue(cvModalidadeBcObserveSingleSelection, itemNotaFiscalModalidadeBCSTObserveValue,
				null, null);

		final IObservableValue<String> txtAliqMvaObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtAliquotaMVA);
		final IObservableValue itemNotaFiscalAliquotaMvaTObserveValue = PojoProperties.value("aliquotaMva").observe(itemNotaFiscal);
		bindingContext.bindValue(txtAliqMvaObserveTextObserveWidget, itemNotaFiscalAliquotaMvaTObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		// The ICMS ST origin and destination rate fields use quantidadeCasas, not the fixed 4
		// places used by the other rates. Their precision therefore follows the same setting as
		// the unit price.
		final IObservableValue<String> txtIcmsSTObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtIcmsSTOrigem);
		final IObservableValue itemNotaFiscalAliquotaIcmsSTObserveValue = PojoProperties.value("aliquotaIcmsST").observe(itemNotaFiscal);
		bindingContext.bindValue(txtIcmsSTObserveTextObserveWidget, itemNotaFiscalAliquotaIcmsSTObserveValue,
				DataBindHelper.stringToBigDecimalConverter(quantidadeCasas), DataBindHelper.bigDecimalToStringConverter(quantidadeCasas));

		final IObservableValue<String> txtIcmsSTDestinoObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtIcmsSTDestino);
		final IObservableValue itemNotaFiscalAliquotaIcmsSTDestinoObserveValue = PojoProperties.value("aliquotaIcmsSTDestino").observe(itemNotaFiscal);
		bindingContext.bindValue(txtIcmsSTDestinoObserveTextObserveWidget, itemNotaFiscalAliquotaIcmsSTDestinoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(quantidadeCasas), DataBindHelper.bigDecimalToStringConverter(quantidadeCasas));

		final IObservableValue<String> txtValorMvaObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValorMVA);
		final IObservableValue itemNotaFiscalValorMvaObserveValue = PojoProperties.value("valorMva").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorMvaObserveTextObserveWidget, itemNotaFiscalValorMvaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtPerceFCPStRetObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtPerceFCPStRet);
		final IObservableValue itemNotaFiscalTxtPerceFCPStRetObserveValue = PojoProperties.value("percentualFcpSTRet").observe(itemNotaFiscal);
		// The FCP ST percentages have no converters, so they depend on the context's default
		// conversion between the text field and the property type.
		bindingContext.bindValue(txtPerceFCPStRetObserveTextObserveWidget, itemNotaFiscalTxtPerceFCPStRetObserveValue, null, null);

		final IObservableValue<String> txtPerceFCPStObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtPerceFCPSt);
		final IObservableValue itemNotaFiscalTxtPerceFCPStObserveValue = PojoProperties.value("percentualFcpST").observe(itemNotaFiscal);
		bindingContext.bindValue(txtPerceFCPStObserveTextObserveWidget, itemNotaFiscalTxtPerceFCPStObserveValue, null, null);

		final IObservableValue<String> txtValorIcmsSTObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValorIcmsST);
		// valorIcmsSTDest is also bound to txtValorIcmsStDestRepasse further down. Both widgets
		// observe the same property, so an edit in either one updates the other through the model.
		final IObservableValue itemNotaFiscalValorIcmsSTObserveValue = PojoProperties.value("valorIcmsSTDest").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorIcmsSTObserveTextObserveWidget, itemNotaFiscalValorIcmsSTObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtValorBaseCalcIcmsStObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtValorBaseCalcIcmsSt);
		final IObservableValue itemNotaFiscalValorBCSTObserveValue = PojoProperties.value("valorBCST").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorBaseCalcIcmsStObserveTextObserveWidget, itemNotaFiscalValorBCSTObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtBaseCalcRetidoStObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtBaseCalcRetidoSt);
		// valorBCIcmsSTRet is also bound to txtBaseCalculoIcmsStRetRepasse. The two fields always
		// show the same model value.
		final IObservableValue itemNotaFiscalValorBCIcmsSTRetObserveValue = PojoProperties.value("valorBCIcmsSTRet").observe(itemNotaFiscal);
		bindingContext.bindValue(txtBaseCalcRetidoStObserveTextObserveWidget, itemNotaFiscalValorBCIcmsSTRetObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtBaseCalcReducaoICMSObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtBaseCalcReducaoICMS);
		// The widget named for the reduced ICMS base is bound to reducaoBCIcmsST, and its value is
		// shown with 2 decimal places like the money fields.
		final IObservableValue itemNotaFiscalValorBCReducaoIcmsObserveValue = PojoProperties.value("reducaoBCIcmsST").observe(itemNotaFiscal);
		bindingContext.bindValue(txtBaseCalcReducaoICMSObserveTextObserveWidget, itemNotaFiscalValorBCReducaoIcmsObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtValorIcmsRetidoStObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtValorIcmsRetidoSt);
		// valorIcmsSTRet is also bound to txtValorIcmsStRetRepasse, so the retained value and the
		// pass-on field mirror each other.
		final IObservableValue itemNotaFiscalValorIcmsSTRetObserveValue = PojoProperties.value("valorIcmsSTRet").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorIcmsRetidoStObserveTextObserveWidget, itemNotaFiscalValorIcmsSTRetObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtDescontoObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtDesconto);
		// The model property is valorDesconto, an amount despite the observable's name. No
		// converters are given, so default conversion applies.
		final IObservableValue itemNotaFiscalPorcentDescontoObserveValue = PojoProperties.value("valorDesconto").observe(itemNotaFiscal);
		bindingContext.bindValue(txtDescontoObserveTextObserveWidget, itemNotaFiscalPorcentDescontoObserveValue, null, null);

		final IObservableValue<String> txtDescProdObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtDescProd);
		final IObservableValue itemNotaFiscalDescricaoProdutoObserveValue = PojoProperties.value("descricaoProduto").observe(itemNotaFiscal);
		bindingContext.bindValue(txtDescProdObserveTextObserveWidget, itemNotaFiscalDescricaoProdutoObserveValue, null, null);

		final IObservableValue<Boolean> btnCheckButtonObserveSelectionObserveWidget = (IObservableValue<Boolean>) WidgetProperties.selection().observe(btnIpiUnitario);
		final IObservableValue itemNotaFiscalIpiUnitarioObserveValue = PojoProperties.value("ipiUnitario").observe(itemNotaFiscal);
		// The check box selection maps to a boolean property. ipiUnitario must accept a Boolean
		// value for the binding to write to it.
		bindingContext.bindValue(btnCheckButtonObserveSelectionObserveWidget, itemNotaFiscalIpiUnitarioObserveValue, null, null);

		final IObservableValue<String> textObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtInfAdicional);
		final IObservableValue itemNotaFiscalInfAdicionalObserveValue = PojoProperties.value("infAdicional").observe(itemNotaFiscal);
		bindingContext.bindValue(textObserveTextObserveWidget, itemNotaFiscalInfAdicionalObserveValue, null, null);

		// SWT.NONE makes this a display-only binding. Text in the field is not pushed back into
		// the cfop description.
		final IObservableValue<String> observeTextTxtDescCfopObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtDescCfop);
		// This observes the description of the cfop object held by the item when the bindings are
		// created. getCfop must not return null at that point. If a different cfop object is set
		// on the item later, the field keeps following the old one.
		final IObservableValue descricaoItemNotaFiscalgetCfopObserveValue = PojoProperties.value("descricao").observe(itemNotaFiscal.getCfop());
		bindingContext.bindValue(observeTextTxtDescCfopObserveWidget, descricaoItemNotaFiscalgetCfopObserveValue, null, null);

		final IObservableValue<String> observeTextTxtValorDesoneracaoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValorDesoneracao);
		final IObservableValue valorDesoneracaoIcmsItemNotaFiscalObserveValue = PojoProperties.value("valorDesoneracaoIcms").observe(itemNotaFiscal);
		bindingContext.bindValue(observeTextTxtValorDesoneracaoObserveWidget, valorDesoneracaoIcmsItemNotaFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<Object> observeTextComboMotivoDesoneracaoObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvMotivoDesoneracao);
		final IObservableValue motivoDesoneracaoItemNotaFiscalObserveValue = PojoProperties.value("motivoDesoneracao").observe(itemNotaFiscal);
		bindingContext.bindValue(observeTextComboMotivoDesoneracaoObserveWidget, motivoDesoneracaoItemNotaFiscalObserveValue, null, null);

		final IObservableValue<String> txtPercFcpUfDestObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtPercFcp);
		final IObservableValue itemNotaFiscalPercFundoPobrezaUfDestObserveValue = PojoProperties.value("percFCPUfDest").observe(itemNotaFiscal);
		// The UF destination FCP percentage is bound to txtPercFcp. The similarly named txtAliqFcp
		// is bound earlier to percentualFcp.
		bindingContext.bindValue(txtPercFcpUfDestObserveTextObserveWidget, itemNotaFiscalPercFundoPobrezaUfDestObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		final IObservableValue<String> txtBaseCalcUfDestinoObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtBcIcmsUfDestino);
		final IObservableValue itemNotaFiscalBaseCalcIcmsUfDestinoObserveValue = PojoProperties.value("valorBCIcmsUfDest").observe(itemNotaFiscal);
		bindingContext.bindValue(txtBaseCalcUfDestinoObserveTextObserveWidget, itemNotaFiscalBaseCalcIcmsUfDestinoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtAliquotaInternaUfDestObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtAliquotaInternaUfDest);
		final IObservableValue itemNotaFiscalAliquotaInternaUfDesObserveValue = PojoProperties.value("aliquotaInternaUfDest").observe(itemNotaFiscal);
		bindingContext.bindValue(txtAliquotaInternaUfDestObserveTextObserveWidget, itemNotaFiscalAliquotaInternaUfDesObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		final IObservableValue<String> txtAliquotaInterestadualObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtAliquotaInterestadual);
		final IObservableValue itemNotaFiscalAliquotaInterestadualObserveValue = PojoProperties.value("aliquotaIcmsInter").observe(itemNotaFiscal);
		bindingContext.bindValue(txtAliquotaInterestadualObserveTextObserveWidget, itemNotaFiscalAliquotaInterestadualObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		final IObservableValue<String> txtPercPartilhaObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtAliquotaPartilhaDestino);
		final IObservableValue itemNotaFiscalPercentualPartilhaObserveValue = PojoProperties.value("percIcmsInterPart").observe(itemNotaFiscal);
		bindingContext.bindValue(txtPercPartilhaObserveTextObserveWidget, itemNotaFiscalPercentualPartilhaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));

		final IObservableValue<String> txtValorIcmsFcpObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValorIcmsFcpDest);
		final IObservableValue itemNotaFiscalValorIcmsFcpObserveValue = PojoProperties.value("valorFcpDest").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorIcmsFcpObserveTextObserveWidget, itemNotaFiscalValorIcmsFcpObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtValorIcmsUfDestObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtIcmsUfDest);
		final IObservableValue itemNotaFiscalValorIcmsUfDestinoObserveValue = PojoProperties.value("valorIcmsUfDest").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorIcmsUfDestObserveTextObserveWidget, itemNotaFiscalValorIcmsUfDestinoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtValorIcmsUfRemetObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtIcmsUfRemet);
		final IObservableValue itemNotaFiscalValorIcmsUfRemetenteObserveValue = PojoProperties.value("valorIcmsUfRemet").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorIcmsUfRemetObserveTextObserveWidget, itemNotaFiscalValorIcmsUfRemetenteObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtValorIcmsOperacaoObserveTextObserveWidget1 = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtValorIcmsOperacao);
		final IObservableValue itemNotaFiscalValorIcmsOperacaoObserveValue = PojoProperties.value("valorIcmsOperacao").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorIcmsOperacaoObserveTextObserveWidget1, itemNotaFiscalValorIcmsOperacaoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtValorIcmsDiferidoObserveTextObserveWidget1 = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtValorIcmsDiferimento);
		final IObservableValue itemNotaFiscalValorIcmsDiferidoObserveValue = PojoProperties.value("valorIcmsDiferido").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorIcmsDiferidoObserveTextObserveWidget1, itemNotaFiscalValorIcmsDiferidoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtBaseCalculoIcmsStRetRepasseObserveTextObserveWidget1 = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtBaseCalculoIcmsStRetRepasse);
		// This is the second widget bound to valorBCIcmsSTRet, alongside txtBaseCalcRetidoSt.
		final IObservableValue itemNotaFiscalBaseCalculoIcmsStRetRepasseObserveValue = PojoProperties.value("valorBCIcmsSTRet").observe(itemNotaFiscal);
		bindingContext.bindValue(txtBaseCalculoIcmsStRetRepasseObserveTextObserveWidget1, itemNotaFiscalBaseCalculoIcmsStRetRepasseObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtBaseCalculoIcmsStDestRepasseObserveTextObserveWidget1 = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtBaseCalculoIcmsStDestRepasse);
		final IObservableValue itemNotaFiscalBaseCalculoIcmsStDestRepasseObserveValue = PojoProperties.value("baseCalculoIcmsSTDest").observe(itemNotaFiscal);
		bindingContext.bindValue(txtBaseCalculoIcmsStDestRepasseObserveTextObserveWidget1, itemNotaFiscalBaseCalculoIcmsStDestRepasseObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtValorIcmsStRetRepasseObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtValorIcmsStRetRepasse);
		// This is the second widget bound to valorIcmsSTRet, alongside txtValorIcmsRetidoSt.
		final IObservableValue itemNotaFiscalValorIcmsStRetRepasseObserveValue = PojoProperties.value("valorIcmsSTRet").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorIcmsStRetRepasseObserveTextObserveWidget, itemNotaFiscalValorIcmsStRetRepasseObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		final IObservableValue<String> txtValorIcmsStDestRepasseObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
				.observe(txtValorIcmsStDestRepasse);
		// This is the second widget bound to valorIcmsSTDest, alongside txtValorIcmsST.
		final IObservableValue itemNotaFiscalValorIcmsStDestRepasseObserveValue = PojoProperties.value("valorIcmsSTDest").observe(itemNotaFiscal);
		bindingContext.bindValue(txtValorIcmsStDestRepasseObserveTextObserveWidget, itemNotaFiscalValorIcmsStDestRepasseObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		// The check box and the combo below hold two separate properties, indicadorEscalaRelevante
		// and producaoEscalaRelevante. Keeping them consistent with each other is not done by
		// these bindings.
		final IObservableValue<Boolean> btnIndicadorEscalaRelevanteObserveSelectionObserveWidget = (IObservableValue<Boolean>) WidgetProperties.selection()
				.observe(btnIndicadorEscalaRelevante);
		final IObservableValue indicadorEscalaRelevanteObserveValue = PojoProperties.value("indicadorEscalaRelevante")
				.observe(itemNotaFiscal);
		bindingContext.bindValue(btnIndicadorEscalaRelevanteObserveSelectionObserveWidget, indicadorEscalaRelevanteObserveValue, null, null);

		final IObservableValue<Object> observeTextComboProducaoEscalaRelevanteObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvEscalaRelevante);
		final IObservableValue producaoEscalaRelevanteItemNotaFiscalObserveValue = PojoProperties.value("producaoEscalaRelevante").observe(itemNotaFiscal);
		bindingContext.bindValue(observeTextComboProducaoEscalaRelevanteObserveWidget, producaoEscalaRelevanteItemNotaFiscalObserveValue, null, null);

		// The purchase order fields and the IPI code are plain text bindings with no converters.
		// Whatever is typed is stored in the model without conversion.
		final IObservableValue<String> txtCnpjFabricanteObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties
				.text(SWT.Modify)
				.observe(txtCnpjFabricante);
		final IObservableValue itemNotaFiscalCnpjFabricanteObserveValue = PojoProperties.value("cnpjFabricante").observe(itemNotaFiscal);
		bindingContext.bindValue(txtCnpjFabricanteObserveTextObserveWidget, itemNotaFiscalCnpjFabricanteObserveValue, null, null);

		final IObservableValue<String> txtNumeroPedidoCompraObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties
				.text(SWT.Modify)
				.observe(txtNumeroPedidoCompra);
		final IObservableValue itemNotaFiscalNumeroPedidoCompraObserveValue = PojoProperties.value("numeroPedidoCompra").observe(itemNotaFiscal);
		bindingContext.bindValue(txtNumeroPedidoCompraObserveTextObserveWidget, itemNotaFiscalNumeroPedidoCompraObserveValue, null, null);

		final IObservableValue<String> txtNumeroItemPedidoCompraObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties
				.text(SWT.Modify)
				.observe(txtNumeroItemPedidoCompra);
		final IObservableValue itemNotaFiscalNumeroItemPedidoCompraObserveValue = PojoProperties.value("itemPedidoCompra").observe(itemNotaFiscal);
		bindingContext.bindValue(txtNumeroItemPedidoCompraObserveTextObserveWidget, itemNotaFiscalNumeroItemPedidoCompraObserveValue, null, null);

		final IObservableValue<String> txtEnquadramentoIpiObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtEnquadramentoIpi);
		final IObservableValue itemNotaFiscalEnquadramentoIpiObserveValue = PojoProperties.value("codigoEnquadramentoIpi").observe(itemNotaFiscal);
		bindingContext.bindValue(txtEnquadramentoIpiObserveTextObserveWidget, itemNotaFiscalEnquadramentoIpiObserveValue, null, null);

		// O valor do ICMS só é editável em notas de finalidade 4
		if (notaFiscal.getFinalidade().equalsIgnoreCase("4")) {
			// txtValorICMSEditable is bound only in this branch. For any other finalidade, the
			// field is never connected to valorIcmsAlterado.
			final IObservableValue<String> txtValorIcmsAlteradoObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValorICMSEditable);
			final IObservableValue itemValorICMSAlteradoObserveValue = PojoProperties.value("valorIcmsAlterado").observe(itemNotaFiscal);
			// Both directions use 2 places here, while other money fields call the text-to-model
			// converter without a precision argument.
			bindingContext.bindValue(txtValorIcmsAlteradoObserveTextObserveWidget, itemValorICMSAlteradoObserveValue, DataBindHelper.stringToBigDecimalConverter(2), DataBindHelper.bigDecimalToStringConverter(2));
		}

		// Bindings for the tab with differentiated taxation are added to the same context. This
		// keeps them under the same lifecycle as the bindings above.
		bindingTabItemTributacaoDiferenciada(bindingContext);

		// The same context is stored in bindingContext and returned, so the caller and the field
		// refer to one object.
		return bindingContext;
	}


}
