package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.DocumentoFiscalViewModel;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Editor for a fiscal document. initDataBinding() wires the form's combos and text fields
 * to the fiscal document held by the view model, with conversions for dates and money values.
 */
public class DocumentoFiscalEditor extends VelvonorEditor {

	DataBindingContext bindingContext ;
	/**
	 * Created along with the editor. Every binding observes the document returned by
	 * getDocumentoFiscal() at bind time, so if the view model later hands out a different
	 * document, the widgets stay tied to the old one until initDataBinding() runs again.
	 */
	private DocumentoFiscalViewModel viewModel = new DocumentoFiscalViewModel();
	private ComboViewer cvTipoDoc;
	private ComboViewer cvTipoFrete; 
	private ComboViewer cvTomadorCTE;
	private ComboViewer cvTipoCTE;
	
	private ComboViewer cvClasseDeConsumo;

	private ComboViewer cvTipoLigacao;

	private ComboViewer cvTipoAssinante;

	private ComboViewer cvGrupoTensao;
	private ComboViewer cvEspecieVolume;
	private ComboViewer cvConsumidorFinal;
	private TabItem tbtmTotalizadores;
	private Text txtQuantidade;
	private Text txtDataEmissao;
	private Text txtNumeroDoc;
	private Text txtChaveAcesso;
	private Text txtSerie;
	private Text txtDataEntrada;
	private Text txtDadosAdicionais;
	private Text txtCfop;
	private Text txtNatOp;
	private Text txtTotalBaseCalcICMS;
	private Text txtTotalBaseCalcICMSST;
	private Text txtVlTotalICMS;
	private Text txtVlTotalICMSST;
	private Text txtVlTotalICMSInterestadualparaUFDest;
	private Text txtVlTotalFCPUFDest;
	private Text txtVlTotalICMSInteresUFRement;
	private Text txtVlTotalIPI;
	private Text txtVlTotalPIS;
	private Text txtVlTotalCOFINS;
	private Text txtVlTotalFrete;
	private Text txtVlTotalSeguro;
	private Text txtDesconto;
	private Text txtVlTotalOutrasDep;
	private Text txtVlTotalItensDoc;
	private Text txtVlTotalDoc;
	private Text txtVlFornecidoConsumoServico;
	private Text txtVlSobreTerceiros;
	private Text txtVlDespesasAcessoriasEner;
	private Text txtVlNTribICMS;
	private Text txtMunicipioInicio;
	private Text txtMunicipioTermino;
	private Text txtRemetenteCTE;
	private Text txtPesoBruto;
	private Text txtPesoLiq;
	private Text txtNumeracao;
	private Text txtMarca;
	private Text txtBasecalcicmscte;
	private Text txtPercentBC;
	private Text txtVlICMSCTE;
	private Text txtAliqICMSCTE;
	private ComboViewer cvCSTICMS;
	

	
	
	/**
	 * Builds a new context on every call and stores it in the field. Bindings from an earlier
	 * context are not disposed here, so calling this twice leaves both sets of bindings active on
	 * the same widgets.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext  = new DataBindingContext();
		IObservableValue<Object> observeTextComboEspecieObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvTipoDoc);
		// PojoProperties does not listen for property-change events on the model. A model change
		// made in code after binding reaches the widget only when the context refreshes its
		// targets, for example through updateTargets().
		IObservableValue<Object> especieviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("especie").observe(viewModel.getDocumentoFiscal());
		// A null strategy means the default: two-way, with the combo selection written straight
		// into "especie". The value is not converted, so the combo's input must hold objects of
		// the property's own type.
		bindingContext.bindValue(observeTextComboEspecieObserveWidget, especieviewModelgetDocumentoFiscalObserveValue, null, null);
		IObservableValue<Object> observeTextcvConsumidorFinalObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvConsumidorFinal);
		IObservableValue<Object> cvConsumidorFinalgetDocumentoFiscalObserveValue = PojoProperties.value("consumidorFinal").observe(viewModel.getDocumentoFiscal());
		bindingContext.bindValue(observeTextcvConsumidorFinalObserveWidget, cvConsumidorFinalgetDocumentoFiscalObserveValue, null, null);
		IObservableValue<String> observeTextTxtNumeroObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtNumeroDoc);
		IObservableValue<Object> numeroDocGetDocumentoFiscalObserveValue = PojoProperties.value("numero").observe(viewModel.getDocumentoFiscal());
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroDocGetDocumentoFiscalObserveValue, null, null);
		IObservableValue<String> observeTextTxtDataEmissaoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtDataEmissao);
		IObservableValue<Object> dataEmissaoviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("dataEmissaoDocumento").observe(viewModel.getDocumentoFiscal());
		// Text and date convert through one fixed pattern: day/month/year and a 24-hour time with
		// seconds. Text that does not match this pattern is handled by DataBindHelper's converter.
		// The pattern here must match the one in the reverse converter, or a value would not parse
		// back the way it was displayed.
		bindingContext.bindValue(observeTextTxtDataEmissaoObserveWidget, dataEmissaoviewModelgetDocumentoFiscalObserveValue, DataBindHelper.stringToDateConverter("dd/MM/yyyy HH:mm:ss"), DataBindHelper.dateToStringConverter("dd/MM/yyyy HH:mm:ss"));
		IObservableValue<String> observeTextTxtChaveDeAcessoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtChaveAcesso);
		IObservableValue<Object> chaveAcessoViewModelGetDocumentoFiscalObserveValue = PojoProperties.value("chaveAcesso").observe(viewModel.getDocumentoFiscal());
		bindingContext.bindValue(observeTextTxtChaveDeAcessoObserveWidget, chaveAcessoViewModelGetDocumentoFiscalObserveValue, null, null);
		IObservableValue<String> observeTextTxtSeriebserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtSerie);
		IObservableValue<Object> serieViewModelGetDocumentoFiscalObserveValue = PojoProperties.value("serie").observe(viewModel.getDocumentoFiscal());
		bindingContext.bindValue(observeTextTxtSeriebserveWidget, serieViewModelGetDocumentoFiscalObserveValue, null, null);
		IObservableValue<String> observeTextTxtDataEntradaObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtDataEntrada);
		IObservableValue<Object> dataEntradaviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("dataEntrada").observe(viewModel.getDocumentoFiscal());
		// Uses the same paired pattern as the emission date, so both date fields accept and
		// display the same layout.
		bindingContext.bindValue(observeTextTxtDataEntradaObserveWidget,
				dataEntradaviewModelgetDocumentoFiscalObserveValue,
				DataBindHelper.stringToDateConverter("dd/MM/yyyy HH:mm:ss"),
				DataBindHelper.dateToStringConverter("dd/MM/yyyy HH:mm:ss"));
		// Unlike the other text fields, this one observes with SWT.NONE, so no widget event is
		// registered. Edits typed into txtCfop are not pushed to the model automatically; the
		// model-to-widget direction still works on refresh.
		IObservableValue<String> observeTextTxtCfopObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtCfop);
		// Observes the CFOP object itself, not the document, so this needs getCfop() to be
		// non-null at bind time. If a different CFOP object is set on the document later, the
		// binding still points at the first one.
		IObservableValue<Object> cfopGetViewModelgetCteObserveValue = PojoProperties.value("codigo").observe(viewModel.getDocumentoFiscal().getCfop());
		bindingContext.bindValue(observeTextTxtCfopObserveWidget, cfopGetViewModelgetCteObserveValue, null, null);
		IObservableValue<String> observeTextTxtNatOpObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtNatOp);
		IObservableValue<Object> natOpGetViewModelgetCteObserveValue = PojoProperties.value("naturezaOperacao").observe(viewModel.getDocumentoFiscal());
		bindingContext.bindValue(observeTextTxtNatOpObserveWidget, natOpGetViewModelgetCteObserveValue, null, null);
		IObservableValue<String> observeTextTxtDadosAdcObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtDadosAdicionais);
		IObservableValue<Object> txtDadosAdcGetDocumentoFiscalObserveValue = PojoProperties.value("infAdicionais").observe(viewModel.getDocumentoFiscal());
		bindingContext.bindValue(observeTextTxtDadosAdcObserveWidget, txtDadosAdcGetDocumentoFiscalObserveValue, null, null);
		
			// The totals tab can be absent. If it is, none of these fields is bound, and the
			// totals on the document are never shown or edited from this editor. Any new total
			// belongs inside this guard, because its Text field only exists when the tab does.
			if(tbtmTotalizadores!=null){
				IObservableValue<String>  observeTextTxtVlTotalItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtTotalBaseCalcICMS);
				IObservableValue<Object>  txtVlTotalGetDocumentoFiscalObserveValue = PojoProperties.value("baseCalcIcms").observe(viewModel.getDocumentoFiscal());
				// Each total parses typed text into a BigDecimal and formats the model value back
				// with bigDecimalToMoneyStringConverter(14, 2). Keep the same converter pair on
				// every money field so all totals display alike.
				bindingContext.bindValue(observeTextTxtVlTotalItensObserveWidget, txtVlTotalGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTextTxtICMSUFDestItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalICMSInterestadualparaUFDest);
				IObservableValue<Object>  txtICMSUFDestGetDocumentoFiscalObserveValue = PojoProperties.value("valorIcmsUFDestino").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTextTxtICMSUFDestItensObserveWidget, txtICMSUFDestGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTextTxtBCICMSSTItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtTotalBaseCalcICMSST);
				IObservableValue<Object>  txtBCICMSSTGetDocumentoFiscalObserveValue = PojoProperties.value("baseCalcIcmsSt").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTextTxtBCICMSSTItensObserveWidget, txtBCICMSSTGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTextTxtTotalFCPUFDestItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalFCPUFDest);
				IObservableValue<Object>  txtTotalFCPUFDestGetDocumentoFiscalObserveValue = PojoProperties.value("valorFundoCombatePobrezaDaUFDestino").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTextTxtTotalFCPUFDestItensObserveWidget, txtTotalFCPUFDestGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTextTxtTotalICMSItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalICMS);
				IObservableValue<Object>  txtTotalICMSGetDocumentoFiscalObserveValue = PojoProperties.value("valorIcms").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTextTxtTotalICMSItensObserveWidget, txtTotalICMSGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtVlTotalICMSInteresUFRementItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalICMSInteresUFRement);
				IObservableValue<Object>  txtVlTotalICMSInteresUFRementGetDocumentoFiscalObserveValue = PojoProperties.value("valorIcmsUFRemetente").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtVlTotalICMSInteresUFRementItensObserveWidget, txtVlTotalICMSInteresUFRementGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtVlTotalICMSSTItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalICMSST);
				IObservableValue<Object>  txtVlTotalICMSSTGetDocumentoFiscalObserveValue = PojoProperties.value("valorICMSST").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtVlTotalICMSSTItensObserveWidget, txtVlTotalICMSSTGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtVlTotalIPIItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalIPI);
				IObservableValue<Object>  txtVlTotalIPIGetDocumentoFiscalObserveValue = PojoProperties.value("valorTotalIpi").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtVlTotalIPIItensObserveWidget, txtVlTotalIPIGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtVlTotalPISItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalPIS);
				IObservableValue<Object>  txtVlTotalPISGetDocumentoFiscalObserveValue = PojoProperties.value("valorTotalPis").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtVlTotalPISItensObserveWidget, txtVlTotalPISGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtVlTotalCOFINSItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalCOFINS);
				IObservableValue<Object>  txtVlTotalCOFINSGetDocumentoFiscalObserveValue = PojoProperties.value("valorTotalCofins").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtVlTotalCOFINSItensObserveWidget, txtVlTotalCOFINSGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtVlTotalFreteItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalFrete);
				IObservableValue<Object>  txtVlTotalFreteGetDocumentoFiscalObserveValue = PojoProperties.value("valorTotalFrete").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtVlTotalFreteItensObserveWidget, txtVlTotalFreteGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtDescontoItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtDesconto);
				IObservableValue<Object>  txtDescontoGetDocumentoFiscalObserveValue = PojoProperties.value("valorTotalDescontos").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtDescontoItensObserveWidget, txtDescontoGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtVlTotalSeguroItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalSeguro);
				IObservableValue<Object>  txtVlTotalSeguroGetDocumentoFiscalObserveValue = PojoProperties.value("valorTotalSeguro").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtVlTotalSeguroItensObserveWidget, txtVlTotalSeguroGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtVlTotalOutrasDepItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalOutrasDep);
				IObservableValue<Object>  txtVlTotalOutrasDepGetDocumentoFiscalObserveValue = PojoProperties.value("valorTotalOutrasDespesas").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtVlTotalOutrasDepItensObserveWidget, txtVlTotalOutrasDepGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtVlTotalItensDocItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalItensDoc);
				IObservableValue<Object>  txtVlTotalItensDocDepGetDocumentoFiscalObserveValue = PojoProperties.value("valorTotalProdutos").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtVlTotalItensDocItensObserveWidget, txtVlTotalItensDocDepGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtVlTotalDocItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalDoc);
				IObservableValue<Object>  txtVlTotalDocDepGetDocumentoFiscalObserveValue = PojoProperties.value("valorTotalDocumento").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtVlTotalDocItensObserveWidget, txtVlTotalDocDepGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			}	
		// Freight and volume fields are bound only for a nota fiscal. For other document types
		// these widgets stay unbound, and their Text or ComboViewer fields may never have been
		// created.
		if (viewModel.isNotaFiscal()) {
			IObservableValue<Object> observeTextcvTipoFreteObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvTipoFrete);
			IObservableValue<Object> cvTipoFreteviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("formaFrete").observe(viewModel.getDocumentoFiscal());
			bindingContext.bindValue(observeTextcvTipoFreteObserveWidget, cvTipoFreteviewModelgetDocumentoFiscalObserveValue, null, null);
			
			IObservableValue<String>  observeTexttxtQuantidadeItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtQuantidade);
			IObservableValue<Object>  txtQuantidadeGetDocumentoFiscalObserveValue = PojoProperties.value("quantidadeTransportada").observe(viewModel.getDocumentoFiscal());
			// Quantity uses the same money converter as the totals, so it is displayed through
			// bigDecimalToMoneyStringConverter(14, 2) like a currency value.
			bindingContext.bindValue(observeTexttxtQuantidadeItensObserveWidget, txtQuantidadeGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			IObservableValue<Object> observeTextcvEspecieVolumeObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvEspecieVolume);
			IObservableValue<Object> cvEspecieVolumeviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("especieVolume").observe(viewModel.getDocumentoFiscal());
			bindingContext.bindValue(observeTextcvEspecieVolumeObserveWidget, cvEspecieVolumeviewModelgetDocumentoFiscalObserveValue, null, null);
			IObservableValue<String>  observeTexttxtPesoBrutoItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtPesoBruto);
			IObservableValue<Object>  txtPesoBrutoGetDocumentoFiscalObserveValue = PojoProperties.value("pesoBruto").observe(viewModel.getDocumentoFiscal());
			// Gross and net weight go through the money converter as well.
			bindingContext.bindValue(observeTexttxtPesoBrutoItensObserveWidget, txtPesoBrutoGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			IObservableValue<String>  observeTexttxtNumeracaoObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtNumeracao);
			IObservableValue<Object>  txtNumeracaoGetViewModelgetCteObserveValue = PojoProperties.value("numeracaoVolumes").observe(viewModel.getDocumentoFiscal());
			bindingContext.bindValue(observeTexttxtNumeracaoObserveWidget, txtNumeracaoGetViewModelgetCteObserveValue, null, null);
			IObservableValue<String>  observeTexttxtPesoLiqObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtPesoLiq);
			IObservableValue<Object>  txtPesoLiqGetViewModelgetCteObserveValue = PojoProperties.value("pesoLiq").observe(viewModel.getDocumentoFiscal());
			bindingContext.bindValue(observeTexttxtPesoLiqObserveWidget, txtPesoLiqGetViewModelgetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			IObservableValue<String>  observeTexttxtMarcaObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtMarca);
			IObservableValue<Object>  txtMarcaGetViewModelgetCteObserveValue = PojoProperties.value("marcaVolumes").observe(viewModel.getDocumentoFiscal());
			bindingContext.bindValue(observeTexttxtMarcaObserveWidget, txtMarcaGetViewModelgetCteObserveValue, null, null);
		}
		// getCte() is called only inside this branch, so the CT-e object has to exist only for
		// transport documents. Each call dereferences it again, so it must not be null here.
		if (viewModel.isConhecimentoTransporte()) {
			
			IObservableValue<Object>  observeTextCvTomadorCTEObserveWidget = (IObservableValue<Object> ) ViewerProperties.singleSelection().observe(cvTomadorCTE);
			IObservableValue<Object>  cvTomadorviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("tipoTomador").observe(viewModel.getDocumentoFiscal().
					getCte());
			bindingContext.bindValue(observeTextCvTomadorCTEObserveWidget, cvTomadorviewModelgetDocumentoFiscalObserveValue, null, null);
			IObservableValue<String>  observeTextTxtMunicipioTermiObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtMunicipioTermino);
			// Nested path: the text shows municipioSiglaEstado of the municipioTermino object
			// inside the CT-e. The observable follows whatever municipioTermino holds at refresh
			// time.
			IObservableValue<Object>  municipioTerGetViewModelgetCteObserveValue = PojoProperties.value("municipioTermino.municipioSiglaEstado").observe(viewModel.getDocumentoFiscal().getCte());
			bindingContext.bindValue(observeTextTxtMunicipioTermiObserveWidget, municipioTerGetViewModelgetCteObserveValue, null, null);
			IObservableValue<String>  observeTexttxtMunicipioInicioObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtMunicipioInicio);
			// The start-municipality field is bound to "municipioCarga", not to a property named
			// after "inicio".
			IObservableValue<Object>  txtMunicipioInicioGetViewModelgetCteObserveValue = PojoProperties.value("municipioCarga.municipioSiglaEstado").observe(viewModel.getDocumentoFiscal().getCte());
			bindingContext.bindValue(observeTexttxtMunicipioInicioObserveWidget, txtMunicipioInicioGetViewModelgetCteObserveValue, null, null);
			IObservableValue<Object>  observeTextcvTipoCTEObserveWidget = (IObservableValue<Object> ) ViewerProperties.singleSelection().observe(cvTipoCTE);
			IObservableValue<Object>  cvTipoCTEviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("tipo").observe(viewModel.getDocumentoFiscal().getCte());
			bindingContext.bindValue(observeTextcvTipoCTEObserveWidget, cvTipoCTEviewModelgetDocumentoFiscalObserveValue, null, null);
			IObservableValue<String>  observeTexttxtRemetenteCTEObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtRemetenteCTE);
			// The sender field shows the combined fantasiaCpfCnpj value of the remetente object,
			// through a nested path.
			IObservableValue<Object>  txtRemetenteCTEGetViewModelgetCteObserveValue = PojoProperties.value("remetente.fantasiaCpfCnpj").observe(viewModel.getDocumentoFiscal().getCte());
			bindingContext.bindValue(observeTexttxtRemetenteCTEObserveWidget, txtRemetenteCTEGetViewModelgetCteObserveValue, null, null);
			IObservableValue<Object>  observeTextcvCSTICMSCTEObserveWidget = (IObservableValue<Object> ) ViewerProperties.singleSelection().observe(cvCSTICMS);
			IObservableValue<Object>  cvCSTICMSviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("cstIcms").observe(viewModel.getDocumentoFiscal().getCte());
			bindingContext.bindValue(observeTextcvCSTICMSCTEObserveWidget, cvCSTICMSviewModelgetDocumentoFiscalObserveValue, null, null);
			IObservableValue<String>  observeTexttxtBasecalcicmscteObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtBasecalcicmscte);
			// This is the CT-e's own "baseCalcIcms". It is separate from the document-level
			// property of the same name bound in the totals block.
			IObservableValue<Object>  txtBasecalcicmscteGetViewModelgetCteObserveValue = PojoProperties.value("baseCalcIcms").observe(viewModel.getDocumentoFiscal().getCte());
			bindingContext.bindValue(observeTexttxtBasecalcicmscteObserveWidget, txtBasecalcicmscteGetViewModelgetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			IObservableValue<String>  observeTexttxtPercentBCObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtPercentBC);
			IObservableValue<Object>  txtPercentBCGetViewModelgetCteObserveValue = PojoProperties.value("percRedBcIcms").observe(viewModel.getDocumentoFiscal().getCte());
			// The reduction percentage and the rate also use the money converter, so they display
			// with the same formatting as currency amounts.
			bindingContext.bindValue(observeTexttxtPercentBCObserveWidget, txtPercentBCGetViewModelgetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			IObservableValue<String>  observeTexttxtVlICMSCTEObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlICMSCTE);
			IObservableValue<Object>  txtVlICMSCTEGetViewModelgetCteObserveValue = PojoProperties.value("valorIcms").observe(viewModel.getDocumentoFiscal().getCte());
			bindingContext.bindValue(observeTexttxtVlICMSCTEObserveWidget, txtVlICMSCTEGetViewModelgetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			IObservableValue<String>  observeTexttxtAliqICMSCTEObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtAliqICMSCTE);
			IObservableValue<Object>  txtAliqICMSCTEGetViewModelgetCteObserveValue = PojoProperties.value("aliquotaIcms").observe(viewModel.getDocumentoFiscal().getCte());
			bindingContext.bindValue(observeTexttxtAliqICMSCTEObserveWidget, txtAliqICMSCTEGetViewModelgetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
		}
		
		// Consumption fields exist only for a consumption invoice. getFornecimentoConsumo() must
		// return a non-null object when isNotaConsumo() is true.
		if (viewModel.isNotaConsumo()) {
			IObservableValue<String>  observeTexttxtVlFornecidoConsumoServicoObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlFornecidoConsumoServico);
			// The local variable names say "Cte", but these observe the consumption object, not
			// the CT-e.
			IObservableValue<Object>  txtVlFornecidoConsumoServicoGetViewModelgetCteObserveValue = PojoProperties.value("valorFornecidoConsumido").observe(viewModel.getDocumentoFiscal().getFornecimentoConsumo());
			bindingContext.bindValue(observeTexttxtVlFornecidoConsumoServicoObserveWidget, txtVlFornecidoConsumoServicoGetViewModelgetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			IObservableValue<String>  observeTexttxtVlSobreTerceirosObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlSobreTerceiros);
			IObservableValue<Object>  txtVlSobreTerceirosGetViewModelgetCteObserveValue = PojoProperties.value("valorCobradoTerceiros").observe(viewModel.getDocumentoFiscal().getFornecimentoConsumo());
			bindingContext.bindValue(observeTexttxtVlSobreTerceirosObserveWidget, txtVlSobreTerceirosGetViewModelgetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			IObservableValue<String>  observeTexttxtVlDespesasAcessoriasEnerObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlDespesasAcessoriasEner);
			IObservableValue<Object>  txtVlDespesasAcessoriasEnerGetViewModelgetCteObserveValue = PojoProperties.value("valorDespesasAcessorias").observe(viewModel.getDocumentoFiscal().getFornecimentoConsumo());
			bindingContext.bindValue(observeTexttxtVlDespesasAcessoriasEnerObserveWidget, txtVlDespesasAcessoriasEnerGetViewModelgetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			IObservableValue<String>  observeTexttxtVlNTribICMSObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlNTribICMS);
			IObservableValue<Object>  txtVlNTribICMSGetViewModelgetCteObserveValue = PojoProperties.value("valorServicoNaoTributadoIcms").observe(viewModel.getDocumentoFiscal().getFornecimentoConsumo());
			bindingContext.bindValue(observeTexttxtVlNTribICMSObserveWidget, txtVlNTribICMSGetViewModelgetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			IObservableValue<Object> observeTextcvClasseDeConsumoObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvClasseDeConsumo);
			IObservableValue<Object> cvClasseDeConsumoviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("classeConsumo").observe(viewModel.getDocumentoFiscal().getFornecimentoConsumo());
			bindingContext.bindValue(observeTextcvClasseDeConsumoObserveWidget, cvClasseDeConsumoviewModelgetDocumentoFiscalObserveValue, null, null);
			IObservableValue<Object>  observeTextcvTipoLigacaoObserveWidget = (IObservableValue<Object> ) ViewerProperties.singleSelection().observe(cvTipoLigacao);
			IObservableValue<Object>  cvTipoLigacaoviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("tipoLigacao").observe(viewModel.getDocumentoFiscal().getFornecimentoConsumo());
			bindingContext.bindValue(observeTextcvTipoLigacaoObserveWidget, cvTipoLigacaoviewModelgetDocumentoFiscalObserveValue, null, null);
			IObservableValue<Object> observeTextcvGrupoTensaoObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvGrupoTensao);
			IObservableValue<Object> cvGrupoTensaoviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("grupoTensao").observe(viewModel.getDocumentoFiscal().getFornecimentoConsumo());
			bindingContext.bindValue(observeTextcvGrupoTensaoObserveWidget, cvGrupoTensaoviewModelgetDocumentoFiscalObserveValue, null, null);
			IObservableValue<Object> observeTextcvTipoAssinanteObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvTipoAssinante);
			IObservableValue<Object> cvTipoAssinanteviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("tipoAssinante").observe(viewModel.getDocumentoFiscal().getFornecimentoConsumo());
			bindingContext.bindValue(observeTextcvTipoAssinanteObserveWidget, cvTipoAssinanteviewModelgetDocumentoFiscalObserveValue, null, null);
		}
		// The caller receives the same context that is kept in the field, so disposing either one
		// disposes every binding made above.
		return bindingContext ;
	}
}
