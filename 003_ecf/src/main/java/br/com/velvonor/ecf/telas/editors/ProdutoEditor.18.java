package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import java.util.Date;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Product editor screen. Each widget field is filled by the screen-building code and bound to a
 * property of the product held by viewModel. The binding setup reads these fields, so they must be
 * set before it runs.
 */
public class ProdutoEditor extends VelvonorEditor {

	/**
	 * Holds every binding made in initDataBinding. It is replaced by a new context on each call,
	 * so bindings from an earlier call stay in the old context and are not part of the returned
	 * one.
	 */
	DataBindingContext bindingContext;
	private ProdutoViewModel viewModel;
	private DateChooserComboAdapter dataValidade;
	private Text txtCodigoInterno;
	private Text txtEanComercial;
	private Text txtDescricao;
	private Text txtNcmDesc;
	private Text txtValorComercial;
	private Text txtPesoBruto;
	private Text txtPesoLiq;
	private Text txtUniComercial;
	private Text txtQtdeMinima;
	private Text txtNcms;
	private Text txtEanTrib;
	private Text txtCodigoProdutoAnvisa;
	private Text txtUniTrib;
	private Text txtQtdeTrib;
	private Text txtValorTrib;
	private Text txtValorPrecoMaximoConsumidor;
	private Text txtInfAdicionais;
	private Button btnCheckboxNcms;
	private Button btnCheckDerivadoPetroleo;
	private ComboViewer cvOrigemMercadoria;
	private Text txtDataCadastro;
	private Text txtUsuarioCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioAlteracao;
	private Text txtEmpresa;
	private TabItem tbtmTributacaoDiferenciada;
	private TabItem tbtmProdutoMedicamento;
	private MoneyTextField txtValorCompra;
	private MoneyTextField txtPercLucro;
	private MoneyTextField txtMarkup;
	private MoneyTextField txtPercComissao;
	private MoneyTextField txtValorSugerido;
	private Button btnVendaDeProduo;
	private Text txtEstoqueMinimo;
	private MoneyTextField txtValorMinimo;
	private MoneyTextField txtDescontoMaximo;
	private Text txtCest;
	private MoneyTextField txtCustoAquisicao;
	private MoneyTextField txtCustosVariaveisUnitarios;
	private MoneyTextField txtCustosIndiretosFabricacao;
	private MoneyTextField txtTaxaImpostoVendas;
	private MoneyTextField txtMargemLucroDesejada;
	private MoneyTextField txtValorVenda;
	private MoneyTextField txtCustosAdicionais;
	private Button btnTributacaoDiferenciada;
	private Text txtLocalizacao;
	private Button btnNoSolicitarVinculao;
	private Text txtCodFabricante;
	private Button btnUsarCodFabricante;
	private Text txtUnVenda;
	private Text txtCodigoBeneficioFiscal;
	private MoneyTextField txtValorAPrazo;
	private Text txtEstoqueReservado;
	private Button btnProdutoNoComercializado;
	private Button btnUtilizarPrecificacao;
	private Button btnUtilizarMarkup;
	private Button btnProdutoIsentoAnvisa;
	private Button btnMedicamento;
	private Button btnPizza;
	private Button btnCheckObrigarInformarAdicional;
	/**
	 * Number of decimal places for unit values, read once when the editor is created. Unit price,
	 * purchase value, the pricing costs, sale value, minimum stock and the deferred-payment value
	 * all use it, so a change to the preference only shows up in editors opened after the change.
	 */
	private Integer casasAposVirgulaValorUnitario = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
	/**
	 * Number of decimal places for quantities, also read once per editor. Only the minimum
	 * quantity field uses it.
	 */
	private Integer casasAposVirgulaUnidades = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
	private Text txtMotivoIsencaoAnvisa;
	private Text txtNumeroLote;
	private Text txtQuantidadeLote;
	private Text txtCodigoAgregacao;
	private DateChooserComboAdapter dataValidadeProdutoMedicacao;
	private DateChooserComboAdapter dataFabricacaoProdutoMedicacao;

	/**
	 * Creates a new binding context and links each widget to its product property, then runs the
	 * section-specific binding helpers and the enable/disable setup. Every widget used without a
	 * guard must already exist when this runs. The tab-guarded blocks and the deferred-payment
	 * block are the only optional parts.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> txtCodigoInternoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoInterno);
		// The binding observes the product object that viewModel returns at this moment. If the
		// view model later holds a different product, these bindings still point at the old one
		// until initDataBinding runs again.
		IObservableValue<Object> produtoServicegetProdutoCodigoInternoObserveValue = PojoProperties.value("codigoInterno").observe(viewModel.getProduto());
		bindingContext.bindValue(txtCodigoInternoObserveTextObserveWidget, produtoServicegetProdutoCodigoInternoObserveValue, null, null);
		
		IObservableValue<String> txtCodigoFabricanteObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodFabricante);
		IObservableValue<Object> produtoServicetxtCodigoFabricanteObserveValue = PojoProperties.value("codigoFabricante").observe(viewModel.getProduto());
		bindingContext.bindValue(txtCodigoFabricanteObserveTextObserveWidget, produtoServicetxtCodigoFabricanteObserveValue, null, null);
		
		
		// SWT.NONE means the widget observable fires no change events, so typing in this field
		// does not update the model. The field only shows the model value. The same holds for
		// every other text(SWT.NONE) binding below.
		IObservableValue<String> txtNCMObserveTextObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNcms);
		IObservableValue<Object> produtoServicegetProdutoNCMObserveValue = PojoProperties.value("ncm").observe(viewModel.getProduto());
		bindingContext.bindValue(txtNCMObserveTextObserveWidget, produtoServicegetProdutoNCMObserveValue, null, null);
		IObservableValue<String> txtDescNcmObserveTextObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNcmDesc);
		// This is a nested path. The description follows whatever ncmProduto the product holds at
		// that moment. The widget uses SWT.NONE, so text in this field is never written back to
		// the NCM object.
		IObservableValue<Object> produtoServicegetProdutodescNcmObserveValue = PojoProperties.value("ncmProduto.descricao").observe(viewModel.getProduto());
		bindingContext.bindValue(txtDescNcmObserveTextObserveWidget, produtoServicegetProdutodescNcmObserveValue, null, null);
		IObservableValue<String> txtEanComercialObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEanComercial);
		IObservableValue<Object> produtoServicegetProdutoEanComercialObserveValue = PojoProperties.value("eanComercial").observe(viewModel.getProduto());
		bindingContext.bindValue(txtEanComercialObserveTextObserveWidget, produtoServicegetProdutoEanComercialObserveValue, null, null);
		IObservableValue<String> txtDescricaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> produtoServicegetProdutoDescricaoObserveValue = PojoProperties.value("descricao").observe(viewModel.getProduto());
		bindingContext.bindValue(txtDescricaoObserveTextObserveWidget, produtoServicegetProdutoDescricaoObserveValue, null, null);

		// Dates come through the adapter as Date values, so no string converter is needed. The
		// model-to-widget converter is null as well.
		IObservableValue<Date> txtDataValidadeObserveTextObserveWidget = new DateChooserComboAdapterObservableValue(dataValidade);
		IObservableValue<Object> dataValidadeObserveValue = PojoProperties.value("dataValidade").observe(viewModel.getProduto());
		bindingContext.bindValue(txtDataValidadeObserveTextObserveWidget, dataValidadeObserveValue, null, null);
		IObservableValue<String> txtValorComercialObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorComercial);
		IObservableValue<Object> produtoServicegetProdutoValorUnitarioComercialObserveValue = PojoProperties.value("valorUnitarioComercial").observe(viewModel.getProduto());
		// The converter is applied only from model to widget, because it is the fourth argument.
		// Text typed by the user goes back through the default conversion. Example: with 3 places
		// set, a unit value of 10.5 would be shown with three decimal places.
		bindingContext.bindValue(txtValorComercialObserveTextObserveWidget, produtoServicegetProdutoValorUnitarioComercialObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		IObservableValue<String> txtPesoBrutoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPesoBruto);
		IObservableValue<Object> produtoServicegetProdutoPesoBrutoObserveValue = PojoProperties.value("pesoBruto").observe(viewModel.getProduto());
		bindingContext.bindValue(txtPesoBrutoObserveTextObserveWidget, produtoServicegetProdutoPesoBrutoObserveValue, null, null);
		IObservableValue<String> txtPesoLiqObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPesoLiq);
		IObservableValue<Object> produtoServicegetProdutoPesoLiquidoObserveValue = PojoProperties.value("pesoLiquido").observe(viewModel.getProduto());
		bindingContext.bindValue(txtPesoLiqObserveTextObserveWidget, produtoServicegetProdutoPesoLiquidoObserveValue, null, null);
		IObservableValue<String> txtQtdeMinimaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQtdeMinima);
		IObservableValue<Object> produtoServicegetProdutoQuantidadeMinimaObserveValue = PojoProperties.value("quantidadeMinima").observe(viewModel.getProduto());
		bindingContext.bindValue(txtQtdeMinimaObserveTextObserveWidget, produtoServicegetProdutoQuantidadeMinimaObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaUnidades));
		IObservableValue<Boolean> btnCheckboxNcmsObserveValue = WidgetProperties.selection().observe(btnCheckboxNcms);
		IObservableValue<Object> produtoServicegetProdutoUsarCstsNcmsObserveValue = PojoProperties.value("usarCstsNcms").observe(viewModel.getProduto());
		bindingContext.bindValue(btnCheckboxNcmsObserveValue, produtoServicegetProdutoUsarCstsNcmsObserveValue, null, null);
		IObservableValue<Boolean> btnUsarCodFabricanteObserveValue = WidgetProperties.selection().observe(btnUsarCodFabricante);
		IObservableValue<Object> produtoServiceUsarCodFabricanteObserveValue = PojoProperties.value("usarCodFabricante").observe(viewModel.getProduto());
		bindingContext.bindValue(btnUsarCodFabricanteObserveValue, produtoServiceUsarCodFabricanteObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnVendaDeProduoObserveWidget = WidgetProperties.selection().observe(btnVendaDeProduo);
		IObservableValue<Object> producaoPropriaSujeitaIpiProdutoServicegetProdutoObserveValue = PojoProperties.value("producaoPropriaSujeitaIpi")
				.observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnVendaDeProduoObserveWidget, producaoPropriaSujeitaIpiProdutoServicegetProdutoObserveValue, null,
				null);
		// The tax-differentiated tab may never have been created or may already be disposed.
		// Observing widgets on a disposed tab would fail, so these bindings are made only while
		// the tab is live. When the tab is absent, these product fields are neither shown nor
		// edited through this context.
		if (tbtmTributacaoDiferenciada != null && !tbtmTributacaoDiferenciada.isDisposed()) {
			IObservableValue<String> txtEanTribObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEanTrib);
			IObservableValue<Object> produtoServicegetProdutoEanTributadoObserveValue = PojoProperties.value("eanTributado").observe(viewModel.getProduto());
			bindingContext.bindValue(txtEanTribObserveTextObserveWidget, produtoServicegetProdutoEanTributadoObserveValue, null, null);
			IObservableValue<String> txtUniTribObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUniTrib);
			IObservableValue<Object> produtoServicegetProdutoUnidadeTributadoObserveValue = PojoProperties.value("unidadeTributado").observe(viewModel.getProduto());
			bindingContext.bindValue(txtUniTribObserveTextObserveWidget, produtoServicegetProdutoUnidadeTributadoObserveValue, null, null);
			IObservableValue<String> txtQtdeTribObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQtdeTrib);
			IObservableValue<Object> produtoServicegetProdutoQuantidadeTributacaoObserveValue = PojoProperties.value("quantidadeTributacao")
					.observe(viewModel.getProduto());
			bindingContext.bindValue(txtQtdeTribObserveTextObserveWidget, produtoServicegetProdutoQuantidadeTributacaoObserveValue, null, null);
			IObservableValue<String> txtValorTribObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTrib);
			IObservableValue<Object> produtoServicegetProdutoValorUnitarioTributadoObserveValue = PojoProperties.value("valorUnitarioTributado")
					.observe(viewModel.getProduto());
			// Tax unit value is always shown with 5 decimal places here. It does not follow the
			// unit-value preference, unlike the commercial unit value.
			bindingContext.bindValue(txtValorTribObserveTextObserveWidget, produtoServicegetProdutoValorUnitarioTributadoObserveValue, null,
					DataBindHelper.bigDecimalToStringConverter(5));
		}
		// Same guard as the tax tab. Every medicine field, including the lot data and the two
		// medicine dates, is bound only while the medicine tab exists and is not disposed.
		if (tbtmProdutoMedicamento != null && !tbtmProdutoMedicamento.isDisposed()) {
			IObservableValue<String> txtCodigoProdutoAnvisaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoProdutoAnvisa);
			IObservableValue<Object> produtoServicegetCodigoProdutoAnvisaObserveValue = PojoProperties.value("codigoProdutoAnvisa").observe(viewModel.getProduto());
			bindingContext.bindValue(txtCodigoProdutoAnvisaObserveTextObserveWidget, produtoServicegetCodigoProdutoAnvisaObserveValue, null, null);
			
			IObservableValue<String> txtMotivoInsencaoAnvisaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMotivoIsencaoAnvisa);
			IObservableValue<Object> produtoServicegetMovitoInsencaoAnvisaObserveValue = PojoProperties.value("motivoInsencaoAnvisa").observe(viewModel.getProduto());
			bindingContext.bindValue(txtMotivoInsencaoAnvisaObserveWidget, produtoServicegetMovitoInsencaoAnvisaObserveValue, null, null);
			
			IObservableValue<String> txtPrecoMaximoConsumidorObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(
					txtValorPrecoMaximoConsumidor);
			IObservableValue<Object> produtoServicegetProdutoPrecoMaximoConsumidorObserveValue = PojoProperties.value("precoMaximoConsumidor").observe(viewModel.getProduto());
			// The maximum consumer price is shown with 2 decimal places, independent of the
			// unit-value preference.
			bindingContext.bindValue(txtPrecoMaximoConsumidorObserveTextObserveWidget,
					produtoServicegetProdutoPrecoMaximoConsumidorObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));
			
			IObservableValue<Boolean> observeSelectionProdutoIsentoAnvisaObserveWidget = WidgetProperties.selection().observe(btnProdutoIsentoAnvisa);
			IObservableValue<Object> produtoIsentoAnvisaObserveValue = PojoProperties.value("produtoIsentoAnvisa").observe(viewModel.getProduto());
			bindingContext.bindValue(observeSelectionProdutoIsentoAnvisaObserveWidget, produtoIsentoAnvisaObserveValue, null, null);
		
			IObservableValue<String> txtNumeroLoteObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroLote);
			IObservableValue<Object> numeroLoteObserveValue = PojoProperties.value("numeroLote").observe(viewModel.getProduto());
			bindingContext.bindValue(txtNumeroLoteObserveTextObserveWidget, numeroLoteObserveValue, null, null);
			
			IObservableValue<String> txtQuantidadeLoteObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQuantidadeLote);
			IObservableValue<Object> quantidadeLoteObserveValue = PojoProperties.value("quantidadeLote").observe(viewModel.getProduto());
			bindingContext.bindValue(txtQuantidadeLoteObserveTextObserveWidget, quantidadeLoteObserveValue, null, null);
			
			IObservableValue<String> txtCodigoAgregacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoAgregacao);
			IObservableValue<Object> codigoAgregacaoObserveValue = PojoProperties.value("codigoAgregacao").observe(viewModel.getProduto());
			bindingContext.bindValue(txtCodigoAgregacaoObserveTextObserveWidget, codigoAgregacaoObserveValue, null, null);
			
			IObservableValue<Date> txtProdutoMedicacaoDataValidadeObserveWidget = new DateChooserComboAdapterObservableValue(dataValidadeProdutoMedicacao);
			IObservableValue<Object> produtoMedicacaoDataValidadeObserveValue = PojoProperties.value("dataValidadeProdutoMedicamento").observe(viewModel.getProduto());
			bindingContext.bindValue(txtProdutoMedicacaoDataValidadeObserveWidget, produtoMedicacaoDataValidadeObserveValue, null, null);
			
			IObservableValue<Date> txtProdutoMedicacaoDataFabricacaoObserveWidget = new DateChooserComboAdapterObservableValue(dataFabricacaoProdutoMedicacao);
			IObservableValue<Object> produtoMedicacaoDataFabricacaoObserveValue = PojoProperties.value("dataFabricacaoProdutoMedicamento").observe(viewModel.getProduto());
			bindingContext.bindValue(txtProdutoMedicacaoDataFabricacaoObserveWidget, produtoMedicacaoDataFabricacaoObserveValue, null, null);
		}
		IObservableValue<String> textObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInfAdicionais);
		IObservableValue<Object> produtoServicegetProdutoInfAdicionalObserveValue = PojoProperties.value("infAdicional").observe(viewModel.getProduto());
		bindingContext.bindValue(textObserveTextObserveWidget, produtoServicegetProdutoInfAdicionalObserveValue, null, null);
		// Binds the single selected element of the combo viewer directly to origemMercadoria. The
		// viewer's input elements must therefore be of the same type as the model value, or
		// selections will not match.
		IObservableValue<Object> observeSingleSelectioncvOrigemMercadoria = ViewerProperties.singleSelection().observe(cvOrigemMercadoria);
		IObservableValue<Object> origemProdutoServicegetProdutoObserveValue = PojoProperties.value("origemMercadoria").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSingleSelectioncvOrigemMercadoria, origemProdutoServicegetProdutoObserveValue, null, null);
		IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataCadastro);
		IObservableValue<Object> logdataCadastroProdutoServicegetProdutoObserveValue = PojoProperties.value("log.dataCadastro").observe(viewModel.getProduto());
		// Audit dates are converted in both directions, string to Date and Date to string, unlike
		// the numeric fields, which only have a model-to-widget converter.
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget, logdataCadastroProdutoServicegetProdutoObserveValue,
				DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAlteracao);
		IObservableValue<Object> logdataAlteracaoProdutoServicegetProdutoObserveValue = PojoProperties.value("log.dataAlteracao").observe(viewModel.getProduto());
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget, logdataAlteracaoProdutoServicegetProdutoObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUsuarioCadastro);
		// Nested path through log and usuarioCadastro. The widget observes with SWT.NONE, so this
		// value is display-only.
		IObservableValue<Object> logusuarioCadastroProdutoServicegetProdutoObserveValue = PojoProperties.value("log.usuarioCadastro.nome").observe(viewModel.getProduto());
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget, logusuarioCadastroProdutoServicegetProdutoObserveValue, null, null);
		IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUsuarioAlteracao);
		IObservableValue<Object> logusuarioAlteracaoProdutoServicegetProdutoObserveValue = PojoProperties.value("log.usuarioAlteracao.nome").observe(viewModel.getProduto());
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget, logusuarioAlteracaoProdutoServicegetProdutoObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEmpresa);
		IObservableValue<Object> empresaProdutoServicegetProdutoObserveValue = PojoProperties.value("empresa.nomeFantasia").observe(viewModel.getProduto());
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, empresaProdutoServicegetProdutoObserveValue, null, null);
		
		IObservableValue<String> txtValorCompraObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorCompra);
		IObservableValue<Object> produtoServicegetProdutoValorUnitarioCompraObserveValue = PojoProperties.value("valorCompra").observe(viewModel.getProduto());
		bindingContext.bindValue(txtValorCompraObserveTextObserveWidget, produtoServicegetProdutoValorUnitarioCompraObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));

		IObservableValue<String> txtCustoAquisicaoPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCustoAquisicao);
		IObservableValue<Object> produtoServiceCustoAquisicaoPrecificacaoObserveValue = PojoProperties.value("custoAquisicao").observe(viewModel.getProduto());
		bindingContext.bindValue(txtCustoAquisicaoPrecificacaoObserveTextObserveWidget, produtoServiceCustoAquisicaoPrecificacaoObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));

		IObservableValue<String> txtCustoAdicionaisPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCustosAdicionais);
		IObservableValue<Object> produtoServiceCustoAdicionaisPrecificacaoObserveValue = PojoProperties.value("custoAdicionais").observe(viewModel.getProduto());
		bindingContext.bindValue(txtCustoAdicionaisPrecificacaoObserveTextObserveWidget, produtoServiceCustoAdicionaisPrecificacaoObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));

		IObservableValue<String> txtValorVendaPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorVenda);
		IObservableValue<Object> produtoServicegetProdutoValorVendaPrecificacaoObserveValue = PojoProperties.value("valorVenda").observe(viewModel.getProduto());
		bindingContext.bindValue(txtValorVendaPrecificacaoObserveTextObserveWidget, produtoServicegetProdutoValorVendaPrecificacaoObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));

		IObservableValue<String> txtCustoVariaveisUnitariosPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(
				txtCustosVariaveisUnitarios);
		IObservableValue<Object> produtoServicegetCustoVariaveisUnitariosPrecificacaoObserveValue = PojoProperties.value("custoVariaveisUnitarios").observe(
				viewModel.getProduto());
		bindingContext.bindValue(txtCustoVariaveisUnitariosPrecificacaoObserveTextObserveWidget,
				produtoServicegetCustoVariaveisUnitariosPrecificacaoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));

		IObservableValue<String> txtCustoIndiretosFabricacaoPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(
				txtCustosIndiretosFabricacao);
		IObservableValue<Object> produtoServicegetCustoIndiretosFabricacaoPrecificacaoObserveValue = PojoProperties.value("custoIndiretosFabricacao").observe(
				viewModel.getProduto());
		bindingContext.bindValue(txtCustoIndiretosFabricacaoPrecificacaoObserveTextObserveWidget,
				produtoServicegetCustoIndiretosFabricacaoPrecificacaoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));

		IObservableValue<String> txtTaxaImpostoVendasPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTaxaImpostoVendas);
		IObservableValue<Object> produtoServicegetTaxaImpostoVendasPrecificacaoObserveValue = PojoProperties.value("taxaImpostoVendas").observe(viewModel.getProduto());
		// Tax rate, desired margin, suggested value, profit percentage, markup, minimum value,
		// maximum discount and commission are all shown with a fixed 2 decimal places.
		bindingContext.bindValue(txtTaxaImpostoVendasPrecificacaoObserveTextObserveWidget, produtoServicegetTaxaImpostoVendasPrecificacaoObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<String> txtValorLucroDesejadoPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtMargemLucroDesejada);
		IObservableValue<Object> produtoServicegetMargemLucroDesejadoPrecificacaoObserveValue = PojoProperties.value("margemLucroDesejado").observe(viewModel.getProduto());
		bindingContext.bindValue(txtValorLucroDesejadoPrecificacaoObserveTextObserveWidget, produtoServicegetMargemLucroDesejadoPrecificacaoObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<String> txtValorSugeridoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorSugerido);
		IObservableValue<Object> produtoServicegetProdutoValorSugeridoObserveValue = PojoProperties.value("valorSugerido").observe(viewModel.getProduto());
		bindingContext.bindValue(txtValorSugeridoObserveTextObserveWidget, produtoServicegetProdutoValorSugeridoObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<String> txtPercLucroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPercLucro);
		IObservableValue<Object> produtoServicegetProdutoPercLucroObserveValue = PojoProperties.value("percentualLucro").observe(viewModel.getProduto());
		bindingContext.bindValue(txtPercLucroObserveTextObserveWidget, produtoServicegetProdutoPercLucroObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtMarkupObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMarkup);
		IObservableValue<Object> produtoServicegetProdutoMarkupObserveValue = PojoProperties.value("markup").observe(viewModel.getProduto());
		bindingContext.bindValue(txtMarkupObserveTextObserveWidget, produtoServicegetProdutoMarkupObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorMinimoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorMinimo);
		IObservableValue<Object> produtoServicegetProdutoValorMinimoObserveValue = PojoProperties.value("valorMinimo").observe(viewModel.getProduto());
		bindingContext.bindValue(txtValorMinimoObserveTextObserveWidget, produtoServicegetProdutoValorMinimoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtDescontoMaximoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescontoMaximo);
		IObservableValue<Object> produtoServicegetProdutoDescontoMaximoObserveValue = PojoProperties.value("descontoMaximo").observe(viewModel.getProduto());
		bindingContext.bindValue(txtDescontoMaximoObserveTextObserveWidget, produtoServicegetProdutoDescontoMaximoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtEstoqueMinimoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEstoqueMinimo);
		IObservableValue<Object> produtoServicegetProdutoEstoqueMinimoObserveValue = PojoProperties.value("estoqueMinimo").observe(viewModel.getProduto());
		// Minimum stock uses the unit-value decimal setting, not the quantity setting that the
		// minimum quantity field uses.
		bindingContext.bindValue(txtEstoqueMinimoObserveTextObserveWidget, produtoServicegetProdutoEstoqueMinimoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		IObservableValue<String> txtPercentualComissaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPercComissao);
		IObservableValue<Object> produtoServicegetProdutoPercentualComissoaObserveValue = PojoProperties.value("margemComissao").observe(viewModel.getProduto());
		bindingContext.bindValue(txtPercentualComissaoObserveTextObserveWidget, produtoServicegetProdutoPercentualComissoaObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> observeTextTxtLocalizacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtLocalizacao);
		IObservableValue<Object> produtolocalizacaoProdutoServiceObserveValue = PojoProperties.value("localizacao").observe(viewModel.getProduto());
		bindingContext.bindValue(observeTextTxtLocalizacaoObserveWidget, produtolocalizacaoProdutoServiceObserveValue, null, null);

		// The unit symbol comes from a nested property and is display-only, because the widget
		// uses SWT.NONE.
		IObservableValue<String> observeTextTxtUniComercialObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUniComercial);
		IObservableValue<Object> produtounidadeMedidaComercialProdutoServiceObserveValue = PojoProperties.value("unidadeMedidaComercial.sigla").observe(
				viewModel.getProduto());
		bindingContext.bindValue(observeTextTxtUniComercialObserveWidget, produtounidadeMedidaComercialProdutoServiceObserveValue, null, null);
		IObservableValue<String> observeTxtFatorUnidadeVendaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUnVenda);
		// The same model observable is bound to a second widget. Both the commercial unit field
		// and the sale unit field show the unit symbol from this one observable.
		bindingContext.bindValue(observeTxtFatorUnidadeVendaObserveWidget, produtounidadeMedidaComercialProdutoServiceObserveValue, null, null);
		IObservableValue<String> observeTextTxtCestObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCest);
		IObservableValue<Object> produtoCestProdutoServiceObserveValue = PojoProperties.value("cest").observe(viewModel.getProduto());
		bindingContext.bindValue(observeTextTxtCestObserveWidget, produtoCestProdutoServiceObserveValue, null, null);
		IObservableValue<String> observeTextTxtCodigoBeneficioFiscalObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoBeneficioFiscal);
		IObservableValue<Object> produtoCodigoBeneficioFiscalProdutoServiceObserveValue = PojoProperties.value("codigoBeneficioFiscal").observe(viewModel.getProduto());
		bindingContext.bindValue(observeTextTxtCodigoBeneficioFiscalObserveWidget, produtoCodigoBeneficioFiscalProdutoServiceObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnCheckDerivadoPetroleoObserveWidget = WidgetProperties.selection().observe(btnCheckDerivadoPetroleo);
		IObservableValue<Object> derivadoPetroleoProdutoServicegetProdutoObserveValue = PojoProperties.value("derivadoPetroleo").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnCheckDerivadoPetroleoObserveWidget, derivadoPetroleoProdutoServicegetProdutoObserveValue, null, null);
		// The checkbox maps to produtoNaoComercial, the "not for sale" flag, despite the local
		// variable names.
		IObservableValue<Boolean> observeSelectionBtnCheckProdutoVendaObserveWidget = WidgetProperties.selection().observe(btnProdutoNoComercializado);
		IObservableValue<Object> paraVendaServicegetProdutoObserveValue = PojoProperties.value("produtoNaoComercial").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnCheckProdutoVendaObserveWidget, paraVendaServicegetProdutoObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnCheckUtilizarPrecificacaoObserveWidget = WidgetProperties.selection().observe(btnUtilizarPrecificacao);
		IObservableValue<Object> paraVendaServicegetUtilizarPrecificacaoObserveValue = PojoProperties.value("utilizarPrecificacao").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnCheckUtilizarPrecificacaoObserveWidget, paraVendaServicegetUtilizarPrecificacaoObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnCheckUtilizarMarkupObserveWidget = WidgetProperties.selection().observe(btnUtilizarMarkup);
		IObservableValue<Object> paraVendaServicegetUtilizarMarkupObserveValue = PojoProperties.value("utilizarMarkup").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnCheckUtilizarMarkupObserveWidget, paraVendaServicegetUtilizarMarkupObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnMedicamentoObserveWidget = WidgetProperties.selection().observe(btnMedicamento);
		IObservableValue<Object> btnMedicamentoObserveValue = PojoProperties.value("produtoMedicamento").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnMedicamentoObserveWidget, btnMedicamentoObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnTributacaoDiferenciadaObserveWidget = WidgetProperties.selection().observe(btnTributacaoDiferenciada);
		IObservableValue<Object> tributacaoDiferenciadaProdutoServicegetProdutoObserveValue = PojoProperties.value("tributacaoDiferenciada").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnTributacaoDiferenciadaObserveWidget, tributacaoDiferenciadaProdutoServicegetProdutoObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnNoSolicitarVinculaoObserveWidget = WidgetProperties.selection().observe(btnNoSolicitarVinculao);
		IObservableValue<Object> grupoImpressaoDesativadoViewModelgetProdutoObserveValue = PojoProperties.value("grupoImpressaoDesativado").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnNoSolicitarVinculaoObserveWidget, grupoImpressaoDesativadoViewModelgetProdutoObserveValue, null, null);
		// The deferred-payment value is bound only when the logged-in company preference exists
		// and enables it. Otherwise txtValorAPrazo gets no binding in this context. The preference
		// is fetched twice, so both calls must return consistent results.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada() != null && 
				PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()){
			IObservableValue<String> txtValorAPrazoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorAPrazo);
			IObservableValue<Object> produtoServicegetProdutoValorAPrazoObserveValue = PojoProperties.value("valorAPrazo").observe(viewModel.getProduto());
			bindingContext.bindValue(txtValorAPrazoObserveTextObserveWidget, produtoServicegetProdutoValorAPrazoObserveValue, null,
					DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		}
		
		// Estoque Reservado 
		IObservableValue<String> txtQtdeEstoqueReservadoObserveTextObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEstoqueReservado);
		// This one observes the view model itself, not the product, so reserved stock is read from
		// viewModel.estoqueReservado. The widget uses SWT.NONE, so the field is display-only.
		IObservableValue<Object> produtoServicegetProdutoEstoqueReservadoObserveValue = PojoProperties.value("estoqueReservado").observe(viewModel);
		bindingContext.bindValue(txtQtdeEstoqueReservadoObserveTextObserveWidget, produtoServicegetProdutoEstoqueReservadoObserveValue, null, null);
		
		IObservableValue<Boolean> observeSelectionBtnCheckPizzaObserveWidget = WidgetProperties.selection().observe(btnPizza);
		IObservableValue<Object> pizzaServicegetProdutoObserveValue = PojoProperties.value("componentePizza").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnCheckPizzaObserveWidget, pizzaServicegetProdutoObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnCheckObrigarInformarAdicionalObserveWidget = WidgetProperties.selection().observe(btnCheckObrigarInformarAdicional);
		IObservableValue<Object> obrigatorioInformarAdicionalViewModelgetModelObserveValue = PojoProperties.value("obrigatorioInformarAdicional").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnCheckObrigarInformarAdicionalObserveWidget, obrigatorioInformarAdicionalViewModelgetModelObserveValue, null, null);
	
		// Brand, department and subdepartment bindings are added only when the fiscal document
		// emitter module is absent.
		if(!ModuloHelper.containsEmissorDocumentoFiscal()) bindingMarcaDepartamentoSubdepartamento(bindingContext);
		bindingBalanca(bindingContext);
		bindingInformacoesAdicionais(bindingContext);
		bindingCombustivel(bindingContext);
		bindingComponentesPizza(bindingContext);
		// Runs last, after every binding exists. Enable/disable logic placed here therefore sees
		// widgets whose values have already been filled from the model.
		initDataBindingEnabledDesabled();
		return bindingContext;
	}

}
