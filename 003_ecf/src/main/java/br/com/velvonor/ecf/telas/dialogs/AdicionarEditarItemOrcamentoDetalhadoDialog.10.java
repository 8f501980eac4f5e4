package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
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

/**
 * Dialog for adding or editing one budget item in detail. Every form field is bound straight to
 * the ItemOrcamento it holds, so whatever the user changes goes into that object, with no separate
 * copy to confirm or throw away.
 */
public class AdicionarEditarItemOrcamentoDetalhadoDialog extends VelvonorDialog {

	private DataBindingContext bindingContext;
	private ItemOrcamento itemOrcamento;
	private Button btnIpiUnitario;
	private ComboViewer cvModalidadeBc;
	private ComboViewer cvMotivoDesoneracao;
	private ComboViewer cvTipoItem;
	/**
	 * Decimal places for the monetary fields bound with it (unit price and ICMS base). It is read
	 * when the bindings are built, so it must be set before initDataBindings runs. Changing it
	 * afterwards has no effect on bindings that already exist.
	 */
	private Integer quantidadeCasas;
	private MoneyTextField txtAliquotaMVA;
	private MoneyTextField txtIcmsSTDestino;
	private MoneyTextField txtValorMVA;
	private MoneyTextField txtValorTotal;
	private Text txtAliqCofins;
	private Text txtAliqIcms;
	private Text txtAliqIpi;
	private Text txtAliqPisCofins;
	private Text txtAliquotaInterestadual;
	private Text txtAliquotaInternaUfDest;
	private Text txtAliquotaPartilhaDestino;
	private Text txtBaseCalc;
	private Text txtBaseCalcRetidoSt;
	private Text txtBaseCalcReducaoICMS;
	private Text txtBcIcmsUfDestino;
	private Text txtDescCfop;
	private Text txtDescProd;
	private Text txtDesconto;
	private Text txtIcmsSTOrigem;
	private Text txtIcmsUfDest;
	private Text txtIcmsUfRemet;
	private Text txtPercFcp;
	private Text txtQtde;
	private Text txtRedPercBase;
	private Text txtValorBaseCalcIcmsSt;
	private Text txtValorDesoneracao;
	private Text txtValorIcmsDiferimento;
	private Text txtValorIcmsFcpDest;
	private Text txtValorIcmsOperacao;
	private Text txtValorIcmsRetidoSt;
	private Text txtValorIcmsST;
	private Text txtValorUnitario;
	private Text txtAliqFcp;
	private Text txtBaseCalculoIcmsStRetRepasse;
	private Text txtValorIcmsStRetRepasse;
	private Text txtBaseCalculoIcmsStDestRepasse;
	private Text txtValorIcmsStDestRepasse;
	private Text txtEnquadramentoIpi;

	/**
	 * Binds the form widgets to the properties of the order item.
	 */
	private DataBindingContext initDataBindings() {
		// The context is stored in the field and also returned. Both references point to the same
		// object, so disposing or updating through either one affects every binding added below,
		// including the ones from bindingTabItemTributacaoDiferenciada.
		bindingContext = new DataBindingContext();
		IObservableValue<String> txtQtdeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQtde);
		IObservableValue<Object> itemNotaFiscalQuantidadeObserveValue = PojoProperties.value("quantidade").observe(itemOrcamento);
		// The quantity precision comes from the user preference, read once here, not from
		// quantidadeCasas. A preference change shows up only when the dialog is built again. No
		// text-to-model converter is given, so the raw text goes to the model unconverted.
		bindingContext.bindValue(txtQtdeObserveTextObserveWidget, itemNotaFiscalQuantidadeObserveValue, null, DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade())));
		// With SWT.NONE the observable listens to no widget event. Typing here does not reach
		// valorItem until the model is updated explicitly. Values set in the model are still
		// shown. The same applies to the total, the reduction percentage and the CFOP description.
		IObservableValue<String> txtValorUnitarioObserveText = WidgetProperties.text(SWT.NONE).observe(txtValorUnitario);
		IObservableValue<Object> itemNotaFiscalValorUnitarioObserveValue = PojoProperties.value("valorItem").observe(itemOrcamento);
		bindingContext.bindValue(txtValorUnitarioObserveText, itemNotaFiscalValorUnitarioObserveValue, DataBindHelper.stringToBigDecimalConverter(quantidadeCasas), DataBindHelper.bigDecimalToStringConverter(quantidadeCasas));
		IObservableValue<String> txtValorTotalObserveText = WidgetProperties.text(SWT.NONE).observe(txtValorTotal);
		IObservableValue<Object> itemNotaFiscalValorTotalObserveValue = PojoProperties.value("valorTotal").observe(itemOrcamento);
		// The total is always shown with 2 decimals, whatever quantidadeCasas is. For example, a
		// value of 12.3456 appears as two decimal places, while the unit price keeps the
		// configured precision.
		bindingContext.bindValue(txtValorTotalObserveText, itemNotaFiscalValorTotalObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		// Single selection in the combo is bound both ways to tipoItem. The combo's input must
		// contain an element equal to the model value, or nothing appears selected. Clearing the
		// selection writes null to the model.
		IObservableValue<Object> cvTipoItemObserveSingleSelection = ViewerProperties.singleSelection().observe(cvTipoItem);
		IObservableValue<Object> itemNotaFiscalTipoItemObserveValue = PojoProperties.value("tipoItem").observe(itemOrcamento);
		bindingContext.bindValue(cvTipoItemObserveSingleSelection, itemNotaFiscalTipoItemObserveValue, null, null);
		IObservableValue<String> txtAliqIcmsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliqIcms);
		IObservableValue<Object> itemNotaFiscalAliquotaIcmsObserveValue = PojoProperties.value("aliquotaIcms").observe(itemOrcamento);
		// Rates are parsed and shown with 4 decimals, so a rate such as 17.5 keeps up to four
		// fractional digits. Every field bound with (4) and (null, 4) below follows this rule.
		bindingContext.bindValue(txtAliqIcmsObserveTextObserveWidget, itemNotaFiscalAliquotaIcmsObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtAliqIpiObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliqIpi);
		IObservableValue<Object> itemNotaFiscalAliquotaIpiObserveValue = PojoProperties.value("aliquotaIpi").observe(itemOrcamento);
		bindingContext.bindValue(txtAliqIpiObserveTextObserveWidget, itemNotaFiscalAliquotaIpiObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtAliqPisCofinsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliqPisCofins);
		// This field, txtAliqPisCofins, is bound to the aliquotaPis property only. The COFINS rate
		// has its own field just below.
		IObservableValue<Object> itemNotaFiscalAliquotaPisCofinsObserveValue = PojoProperties.value("aliquotaPis").observe(itemOrcamento);
		bindingContext.bindValue(txtAliqPisCofinsObserveTextObserveWidget, itemNotaFiscalAliquotaPisCofinsObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtAliqCofinsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliqCofins);
		IObservableValue<Object> itemNotaFiscalAliquotaCofinsObserveValue = PojoProperties.value("aliquotaCofins").observe(itemOrcamento);
		bindingContext.bindValue(txtAliqCofinsObserveTextObserveWidget, itemNotaFiscalAliquotaCofinsObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));
		// The observable named for percentage FCP watches txtAliqFcp and feeds percentualFcp. The
		// txtPercFcp widget is bound further down to percFCPUfDest. Keep the two pairings distinct
		// when renaming.
		IObservableValue<String> txtPercFcpObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliqFcp);
		IObservableValue<Object> itemNotaFiscalPercentualFcpObserveValue = PojoProperties.value("percentualFcp").observe(itemOrcamento);
		bindingContext.bindValue(txtPercFcpObserveTextObserveWidget, itemNotaFiscalPercentualFcpObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtBaseCalcObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseCalc);
		IObservableValue<Object> itemNotaFiscalBaseCalcIcmsObserveValue = PojoProperties.value("baseCalcIcms").observe(itemOrcamento);
		bindingContext.bindValue(txtBaseCalcObserveTextObserveWidget, itemNotaFiscalBaseCalcIcmsObserveValue, DataBindHelper.stringToBigDecimalConverter(quantidadeCasas), DataBindHelper.bigDecimalToStringConverter(quantidadeCasas));
		IObservableValue<String> txtRedPercBaseObserveTextObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtRedPercBase);
		IObservableValue<Object> itemNotaFiscalPercentualRedBCIcmsObserveValue = PojoProperties.value("percentualRedBCIcms").observe(itemOrcamento);
		// Neither direction has a converter. The model property receives and supplies the value
		// exactly as the plain text binding gives it. Because of SWT.NONE, typing in this field
		// does not update the model by itself.
		bindingContext.bindValue(txtRedPercBaseObserveTextObserveWidget, itemNotaFiscalPercentualRedBCIcmsObserveValue, null, null);
		IObservableValue<Object> cvModalidadeBcObserveSingleSelection = ViewerProperties.singleSelection().observe(cvModalidadeBc);
		IObservableValue<Object> itemNotaFiscalModalidadeBCSTObserveValue = PojoProperties.value("modalidadeBCST").observe(itemOrcamento);
		bindingContext.bindValue(cvModalidadeBcObserveSingleSelection, itemNotaFiscalModalidadeBCSTObserveValue, null, null);
		IObservableValue<String> txtAliqMvaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaMVA);
		IObservableValue<Object> itemNotaFiscalAliquotaMvaTObserveValue = PojoProperties.value("aliquotaMva").observe(itemOrcamento);
		bindingContext.bindValue(txtAliqMvaObserveTextObserveWidget, itemNotaFiscalAliquotaMvaTObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtIcmsSTObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIcmsSTOrigem);
		IObservableValue<Object> itemNotaFiscalAliquotaIcmsSTObserveValue = PojoProperties.value("aliquotaIcmsST").observe(itemOrcamento);
		// The ICMS ST source and destination rates have no converters, unlike the other rates.
		// Typed text is not parsed to 4 decimals here.
		bindingContext.bindValue(txtIcmsSTObserveTextObserveWidget, itemNotaFiscalAliquotaIcmsSTObserveValue, null, null);
		IObservableValue<String> txtIcmsSTDestinoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIcmsSTDestino);
		IObservableValue<Object> itemNotaFiscalAliquotaIcmsSTDestinoObserveValue = PojoProperties.value("aliquotaIcmsSTDestino").observe(itemOrcamento);
		bindingContext.bindValue(txtIcmsSTDestinoObserveTextObserveWidget, itemNotaFiscalAliquotaIcmsSTDestinoObserveValue, null, null);
		IObservableValue<String> txtValorMvaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorMVA);
		IObservableValue<Object> itemNotaFiscalValorMvaObserveValue = PojoProperties.value("valorMva").observe(itemOrcamento);
		bindingContext.bindValue(txtValorMvaObserveTextObserveWidget, itemNotaFiscalValorMvaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsSTObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsST);
		// valorIcmsSTDest is also bound to txtValorIcmsStDestRepasse further down. Two widgets
		// share one property. A POJO observable sends no change events, so editing one field does
		// not refresh the other by itself.
		IObservableValue<Object> itemNotaFiscalValorIcmsSTObserveValue = PojoProperties.value("valorIcmsSTDest").observe(itemOrcamento);
		bindingContext.bindValue(txtValorIcmsSTObserveTextObserveWidget, itemNotaFiscalValorIcmsSTObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorBaseCalcIcmsStObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorBaseCalcIcmsSt);
		IObservableValue<Object> itemNotaFiscalValorBCSTObserveValue = PojoProperties.value("valorBCST").observe(itemOrcamento);
		bindingContext.bindValue(txtValorBaseCalcIcmsStObserveTextObserveWidget, itemNotaFiscalValorBCSTObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtBaseCalcRetidoStObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseCalcRetidoSt);
		// valorBCIcmsSTRet is also bound to txtBaseCalculoIcmsStRetRepasse further down. Both
		// fields write the same property, and the last one edited wins.
		IObservableValue<Object> itemNotaFiscalValorBCIcmsSTRetObserveValue = PojoProperties.value("valorBCIcmsSTRet").observe(itemOrcamento);
		bindingContext.bindValue(txtBaseCalcRetidoStObserveTextObserveWidget, itemNotaFiscalValorBCIcmsSTRetObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtBaseCalcReducaoICMSObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseCalcReducaoICMS);
		IObservableValue<Object> itemNotaFiscalValorBCReducaoIcmsObserveValue = PojoProperties.value("reducaoBCIcmsST").observe(itemOrcamento);
		bindingContext.bindValue(txtBaseCalcReducaoICMSObserveTextObserveWidget, itemNotaFiscalValorBCReducaoIcmsObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsRetidoStObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsRetidoSt);
		// valorIcmsSTRet is also bound to txtValorIcmsStRetRepasse further down. Both fields write
		// the same property.
		IObservableValue<Object> itemNotaFiscalValorIcmsSTRetObserveValue = PojoProperties.value("valorIcmsSTRet").observe(itemOrcamento);
		bindingContext.bindValue(txtValorIcmsRetidoStObserveTextObserveWidget, itemNotaFiscalValorIcmsSTRetObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtDescontoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDesconto);
		IObservableValue<Object> itemNotaFiscalPorcentDescontoObserveValue = PojoProperties.value("valorDesconto").observe(itemOrcamento);
		// The discount field has no converters, so it is not parsed or formatted to a fixed number
		// of decimals like the other money fields.
		bindingContext.bindValue(txtDescontoObserveTextObserveWidget, itemNotaFiscalPorcentDescontoObserveValue, null, null);
		IObservableValue<String> txtDescProdObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescProd);
		IObservableValue<Object> itemNotaFiscalDescricaoProdutoObserveValue = PojoProperties.value("descricaoProduto").observe(itemOrcamento);
		bindingContext.bindValue(txtDescProdObserveTextObserveWidget, itemNotaFiscalDescricaoProdutoObserveValue, null, null);
		// The checkbox selection maps directly to the boolean ipiUnitario. Checking or clearing
		// the box writes to the model right away.
		IObservableValue<Boolean> btnCheckButtonObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnIpiUnitario);
		IObservableValue<Object> itemNotaFiscalIpiUnitarioObserveValue = PojoProperties.value("ipiUnitario").observe(itemOrcamento);
		bindingContext.bindValue(btnCheckButtonObserveSelectionObserveWidget, itemNotaFiscalIpiUnitarioObserveValue, null, null);
		IObservableValue<String> observeTextTxtDescCfopObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtDescCfop);
		// The CFOP object is captured when the binding is made. If the item later gets a different
		// CFOP, this field keeps reading the old object's description until the bindings are
		// rebuilt. The item must already have its CFOP set when this method runs.
		IObservableValue<Object> descricaoItemNotaFiscalgetCfopObserveValue = PojoProperties.value("descricao").observe(itemOrcamento.getCfop());
		bindingContext.bindValue(observeTextTxtDescCfopObserveWidget, descricaoItemNotaFiscalgetCfopObserveValue, null, null);
		IObservableValue<String> observeTextTxtValorDesoneracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorDesoneracao);
		IObservableValue<Object> valorDesoneracaoIcmsItemNotaFiscalObserveValue = PojoProperties.value("valorDesoneracaoIcms").observe(itemOrcamento);
		bindingContext.bindValue(observeTextTxtValorDesoneracaoObserveWidget, valorDesoneracaoIcmsItemNotaFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		// Selecting a desoneration reason writes the selected element into motivoDesoneracao.
		// Clearing the selection writes null.
		IObservableValue<Object> observeTextComboMotivoDesoneracaoObserveWidget = ViewerProperties.singleSelection().observe(cvMotivoDesoneracao);
		IObservableValue<Object> motivoDesoneracaoItemNotaFiscalObserveValue = PojoProperties.value("motivoDesoneracao").observe(itemOrcamento);
		bindingContext.bindValue(observeTextComboMotivoDesoneracaoObserveWidget, motivoDesoneracaoItemNotaFiscalObserveValue, null, null);
		// Bound to percFCPUfDest, the FCP percentage for the destination state, with 4 decimals.
		// It is separate from percentualFcp above.
		IObservableValue<String> txtPercFcpUfDestObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPercFcp);
		IObservableValue<Object> itemNotaFiscalPercFundoPobrezaUfDestObserveValue = PojoProperties.value("percFCPUfDest").observe(itemOrcamento);
		bindingContext.bindValue(txtPercFcpUfDestObserveTextObserveWidget, itemNotaFiscalPercFundoPobrezaUfDestObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtBaseCalcUfDestinoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBcIcmsUfDestino);
		IObservableValue<Object> itemNotaFiscalBaseCalcIcmsUfDestinoObserveValue = PojoProperties.value("valorBCIcmsUfDest").observe(itemOrcamento);
		bindingContext.bindValue(txtBaseCalcUfDestinoObserveTextObserveWidget, itemNotaFiscalBaseCalcIcmsUfDestinoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtAliquotaInternaUfDestObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaInternaUfDest);
		IObservableValue<Object> itemNotaFiscalAliquotaInternaUfDesObserveValue = PojoProperties.value("aliquotaInternaUfDest").observe(itemOrcamento);
		bindingContext.bindValue(txtAliquotaInternaUfDestObserveTextObserveWidget, itemNotaFiscalAliquotaInternaUfDesObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtAliquotaInterestadualObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaInterestadual);
		IObservableValue<Object> itemNotaFiscalAliquotaInterestadualObserveValue = PojoProperties.value("aliquotaIcmsInter").observe(itemOrcamento);
		bindingContext.bindValue(txtAliquotaInterestadualObserveTextObserveWidget, itemNotaFiscalAliquotaInterestadualObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));
		// The partilha percentage of interstate ICMS is treated as a rate with 4 decimals.
		IObservableValue<String> txtPercPartilhaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaPartilhaDestino);
		IObservableValue<Object> itemNotaFiscalPercentualPartilhaObserveValue = PojoProperties.value("percIcmsInterPart").observe(itemOrcamento);
		bindingContext.bindValue(txtPercPartilhaObserveTextObserveWidget, itemNotaFiscalPercentualPartilhaObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtValorIcmsFcpObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsFcpDest);
		IObservableValue<Object> itemNotaFiscalValorIcmsFcpObserveValue = PojoProperties.value("valorFcpDest").observe(itemOrcamento);
		bindingContext.bindValue(txtValorIcmsFcpObserveTextObserveWidget, itemNotaFiscalValorIcmsFcpObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsUfDestObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIcmsUfDest);
		IObservableValue<Object> itemNotaFiscalValorIcmsUfDestinoObserveValue = PojoProperties.value("valorIcmsUfDest").observe(itemOrcamento);
		bindingContext.bindValue(txtValorIcmsUfDestObserveTextObserveWidget, itemNotaFiscalValorIcmsUfDestinoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsUfRemetObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIcmsUfRemet);
		IObservableValue<Object> itemNotaFiscalValorIcmsUfRemetenteObserveValue = PojoProperties.value("valorIcmsUfRemet").observe(itemOrcamento);
		bindingContext.bindValue(txtValorIcmsUfRemetObserveTextObserveWidget, itemNotaFiscalValorIcmsUfRemetenteObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsOperacaoObserveTextObserveWidget_1 = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsOperacao);
		IObservableValue<Object> itemNotaFiscalValorIcmsOperacaoObserveValue = PojoProperties.value("valorIcmsOperacao").observe(itemOrcamento);
		bindingContext.bindValue(txtValorIcmsOperacaoObserveTextObserveWidget_1, itemNotaFiscalValorIcmsOperacaoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsDiferidoObserveTextObserveWidget_1 = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsDiferimento);
		IObservableValue<Object> itemNotaFiscalValorIcmsDiferidoObserveValue = PojoProperties.value("valorIcmsDiferido").observe(itemOrcamento);
		bindingContext.bindValue(txtValorIcmsDiferidoObserveTextObserveWidget_1, itemNotaFiscalValorIcmsDiferidoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtBaseCalculoIcmsStRetRepasseObserveTextObserveWidget_1 = WidgetProperties.text(SWT.Modify).observe(txtBaseCalculoIcmsStRetRepasse);
		// This is the second binding on valorBCIcmsSTRet (see the retained ST base field above).
		// Both widgets show and set the same value.
		IObservableValue<Object> itemNotaFiscalBaseCalculoIcmsStRetRepasseObserveValue = PojoProperties.value("valorBCIcmsSTRet").observe(itemOrcamento);
		bindingContext.bindValue(txtBaseCalculoIcmsStRetRepasseObserveTextObserveWidget_1, itemNotaFiscalBaseCalculoIcmsStRetRepasseObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtBaseCalculoIcmsStDestRepasseObserveTextObserveWidget_1 = WidgetProperties.text(SWT.Modify).observe(txtBaseCalculoIcmsStDestRepasse);
		IObservableValue<Object> itemNotaFiscalBaseCalculoIcmsStDestRepasseObserveValue = PojoProperties.value("baseCalculoIcmsSTDest").observe(itemOrcamento);
		bindingContext.bindValue(txtBaseCalculoIcmsStDestRepasseObserveTextObserveWidget_1, itemNotaFiscalBaseCalculoIcmsStDestRepasseObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsStRetRepasseObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsStRetRepasse);
		// This is the second binding on valorIcmsSTRet. It shares the property with
		// txtValorIcmsRetidoSt.
		IObservableValue<Object> itemNotaFiscalValorIcmsStRetRepasseObserveValue = PojoProperties.value("valorIcmsSTRet").observe(itemOrcamento);
		bindingContext.bindValue(txtValorIcmsStRetRepasseObserveTextObserveWidget, itemNotaFiscalValorIcmsStRetRepasseObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsStDestRepasseObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsStDestRepasse);
		// This is the second binding on valorIcmsSTDest. It shares the property with
		// txtValorIcmsST.
		IObservableValue<Object> itemNotaFiscalValorIcmsStDestRepasseObserveValue = PojoProperties.value("valorIcmsSTDest").observe(itemOrcamento);
		bindingContext.bindValue(txtValorIcmsStDestRepasseObserveTextObserveWidget, itemNotaFiscalValorIcmsStDestRepasseObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtEnquadramentoIpiObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEnquadramentoIpi);
		IObservableValue<Object> itemNotaFiscalEnquadramentoIpiObserveValue = PojoProperties.value("codigoEnquadramentoIpi").observe(itemOrcamento);
		// The framing code is passed through without conversion, so the property receives the text
		// as typed.
		bindingContext.bindValue(txtEnquadramentoIpiObserveTextObserveWidget, itemNotaFiscalEnquadramentoIpiObserveValue, null, null);
		// The differentiated-taxation bindings are added to the same context last. A single update
		// or dispose on the returned context therefore covers them together with all the fields
		// above.
		bindingTabItemTributacaoDiferenciada(bindingContext);
		return bindingContext;
	}

}
