package br.com.velvonor.ecf.telas.dialogs.cadastros;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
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
 * Product registration dialog. It binds the SWT fields and check boxes of the form to properties
 * of the product held by the view model, using JFace data binding.
 */
public class ProdutoDialog extends VelvonorCadastroDialog {
	DataBindingContext bindingContext;
	private ProdutoViewModel viewModel;
	private Text txtCodigoInterno;
	private Text txtEanComercial;
	private Text txtDescricao;
	private Text txtNcmDesc;
	private Text txtValorComercial;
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
	private MoneyTextField txtPercComissao;
	private Button btnVendaDeProduo;
	private Text txtEstoqueMinimo;
	private MoneyTextField txtValorMinimo;
	private Text txtCest;
	private MoneyTextField txtCustoAquisicao;
	private MoneyTextField txtCustosVariaveisUnitarios;
	private MoneyTextField txtCustosIndiretosFabricacao;
	private MoneyTextField txtTaxaImpostoVendas;
	private MoneyTextField txtMargemLucroDesejada;
	private MoneyTextField txtValorVenda;
	private Button btnTributacaoDiferenciada;
	private Text txtLocalizacao;
	private Text txtCodFabricante;
	private Button btnUsarCodFabricante;
	private Text txtUnVenda;
	private Text txtCodigoBeneficioFiscal;
	private MoneyTextField txtValorAPrazo;
	private Text txtEstoqueReservado;
	private Button btnProdutoNoComercializado;
	private Button btnUtilizarPrecificacao;
	private Button btnProdutoIsentoAnvisa;
	private Button btnMedicamento;
	private Button btnCheckObrigarInformarAdicional;
	/**
	 * The number of decimal places is read once, when the dialog is constructed. A preference
	 * change made while the dialog is open has no effect on the converters built below.
	 */
	private Integer casasAposVirgulaValorUnitario = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
	private Integer casasAposVirgulaUnidades = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
	private Text txtMotivoIsencaoAnvisa;
	private Text txtNumeroLote;
	private Text txtQuantidadeLote;
	private Text txtCodigoAgregacao;
	private DateChooserComboAdapter dataValidadeProdutoMedicacao;
	private DateChooserComboAdapter dataFabricacaoProdutoMedicacao;

	@Override
	protected DataBindingContext initDataBinding() {
		// A new context is created on each call and stored in the field, so only the latest set of
		// bindings is reachable through bindingContext.
		bindingContext = new DataBindingContext();
		// Every product observable below is created from viewModel.getProduto() at binding time.
		// The bindings stay attached to that product instance. If the view model later exposes a
		// different product, the bindings have to be rebuilt.
		IObservableValue txtCodigoInternoObserveTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtCodigoInterno);
		IObservableValue produtoServicegetProdutoCodigoInternoObserveValue = PojoProperties
				.value("codigoInterno").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(txtCodigoInternoObserveTextObserveWidget,
				produtoServicegetProdutoCodigoInternoObserveValue, null, null);
		IObservableValue txtCodigoFabricanteObserveTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtCodFabricante);
		IObservableValue produtoServicetxtCodigoFabricanteObserveValue = PojoProperties
				.value("codigoFabricante").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(txtCodigoFabricanteObserveTextObserveWidget,
				produtoServicetxtCodigoFabricanteObserveValue, null, null);
		// NCM and its description use SWT.NONE. The text shows the model value, but typing in it
		// fires no change event, so these fields are not copied back to the product.
		IObservableValue txtNCMObserveTextObserveWidget = WidgetProperties
				.text(SWT.NONE).observe(txtNcms);
		IObservableValue produtoServicegetProdutoNCMObserveValue = PojoProperties
				.value("ncm").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(txtNCMObserveTextObserveWidget,
				produtoServicegetProdutoNCMObserveValue, null, null);
		IObservableValue txtDescNcmObserveTextObserveWidget = WidgetProperties
				.text(SWT.NONE).observe(txtNcmDesc);
		// This is a nested property path. When ncmProduto is null, the observed value is null and
		// the field shows no description.
		IObservableValue produtoServicegetProdutodescNcmObserveValue = PojoProperties
				.value("ncmProduto.descricao").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(txtDescNcmObserveTextObserveWidget,
				produtoServicegetProdutodescNcmObserveValue, null, null);
		IObservableValue txtEanComercialObserveTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtEanComercial);
		IObservableValue produtoServicegetProdutoEanComercialObserveValue = PojoProperties
				.value("eanComercial").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(txtEanComercialObserveTextObserveWidget,
				produtoServicegetProdutoEanComercialObserveValue, null, null);
		IObservableValue txtDescricaoObserveTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtDescricao);
		IObservableValue produtoServicegetProdutoDescricaoObserveValue = PojoProperties
				.value("descricao").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(txtDescricaoObserveTextObserveWidget,
				produtoServicegetProdutoDescricaoObserveValue, null, null);
		IObservableValue txtValorComercialObserveTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtValorComercial);
		IObservableValue produtoServicegetProdutoValorUnitarioComercialObserveValue = PojoProperties
				.value("valorUnitarioComercial").observe(viewModel.getProduto()); //$NON-NLS-1$
		// The target-to-model strategy is null, so typed text is converted to the property type by
		// the default conversion. Only the model-to-text direction uses the helper converter,
		// which formats with the unit-value decimal places from the preferences.
		bindingContext.bindValue(txtValorComercialObserveTextObserveWidget,
				produtoServicegetProdutoValorUnitarioComercialObserveValue,
				null,
				DataBindHelper
						.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		IObservableValue txtQtdeMinimaObserveTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtQtdeMinima);
		IObservableValue produtoServicegetProdutoQuantidadeMinimaObserveValue = PojoProperties
				.value("quantidadeMinima").observe(viewModel.getProduto()); //$NON-NLS-1$
		// The minimum quantity is formatted with the quantity decimal places, not the unit-value
		// ones used for prices.
		bindingContext.bindValue(txtQtdeMinimaObserveTextObserveWidget,
				produtoServicegetProdutoQuantidadeMinimaObserveValue, null,
				DataBindHelper
						.bigDecimalToStringConverter(casasAposVirgulaUnidades));
		// Check boxes bind their selection state directly to boolean properties of the product,
		// with no converters.
		IObservableValue btnCheckboxNcmsObserveValue = WidgetProperties.selection().observe(btnCheckboxNcms);
		IObservableValue produtoServicegetProdutoUsarCstsNcmsObserveValue = PojoProperties.value("usarCstsNcms").observe(viewModel.getProduto());
		bindingContext.bindValue(btnCheckboxNcmsObserveValue, produtoServicegetProdutoUsarCstsNcmsObserveValue, null, null);
		IObservableValue btnUsarCodFabricanteObserveValue = WidgetProperties.selection().observe(btnUsarCodFabricante);
		IObservableValue produtoServiceUsarCodFabricanteObserveValue = PojoProperties.value("usarCodFabricante").observe(viewModel.getProduto());
		bindingContext.bindValue(btnUsarCodFabricanteObserveValue, produtoServiceUsarCodFabricanteObserveValue, null, null);
		IObservableValue observeSelectionBtnVendaDeProduoObserveWidget = WidgetProperties.selection().observe(btnVendaDeProduo);
		IObservableValue producaoPropriaSujeitaIpiProdutoServicegetProdutoObserveValue = PojoProperties.value("producaoPropriaSujeitaIpi").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnVendaDeProduoObserveWidget, producaoPropriaSujeitaIpiProdutoServicegetProdutoObserveValue, null, null);
		// The differentiated taxation fields are bound only when their tab item exists and is not
		// disposed. If the tab was never built or has been removed, these widgets are missing and
		// must not be observed. Any new field placed on that tab has to be bound inside this
		// block.
		if(tbtmTributacaoDiferenciada != null && !tbtmTributacaoDiferenciada.isDisposed()){
			IObservableValue txtEanTribObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEanTrib);
			IObservableValue produtoServicegetProdutoEanTributadoObserveValue = PojoProperties.value("eanTributado").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(txtEanTribObserveTextObserveWidget, produtoServicegetProdutoEanTributadoObserveValue, null, null);
			IObservableValue txtUniTribObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUniTrib);
			IObservableValue produtoServicegetProdutoUnidadeTributadoObserveValue = PojoProperties.value("unidadeTributado").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(txtUniTribObserveTextObserveWidget,	produtoServicegetProdutoUnidadeTributadoObserveValue, null, null);
			IObservableValue txtQtdeTribObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQtdeTrib);
			IObservableValue produtoServicegetProdutoQuantidadeTributacaoObserveValue =	PojoProperties.value("quantidadeTributacao").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(txtQtdeTribObserveTextObserveWidget, produtoServicegetProdutoQuantidadeTributacaoObserveValue, null, null);
			IObservableValue txtValorTribObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTrib);
			IObservableValue produtoServicegetProdutoValorUnitarioTributadoObserveValue = PojoProperties.value("valorUnitarioTributado").observe(viewModel.getProduto()); //$NON-NLS-1$
			// The taxed unit value is always formatted with 5 decimal places, independent of the
			// preference used for the commercial unit value.
			bindingContext.bindValue(txtValorTribObserveTextObserveWidget,
					produtoServicegetProdutoValorUnitarioTributadoObserveValue, null,
					DataBindHelper.bigDecimalToStringConverter(5));
		}
		//SE MEDICAMENTO
		if(tbtmProdutoMedicamento != null && !tbtmProdutoMedicamento.isDisposed()){
			IObservableValue txtCodigoProdutoAnvisaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoProdutoAnvisa);
			IObservableValue produtoServicegetCodigoProdutoAnvisaObserveValue = PojoProperties.value("codigoProdutoAnvisa").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(txtCodigoProdutoAnvisaObserveTextObserveWidget, produtoServicegetCodigoProdutoAnvisaObserveValue, null, null);
			IObservableValue txtMotivoInsencaoAnvisaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMotivoIsencaoAnvisa);
			IObservableValue produtoServicegetMovitoInsencaoAnvisaObserveValue = PojoProperties.value("motivoInsencaoAnvisa").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(txtMotivoInsencaoAnvisaObserveWidget, produtoServicegetMovitoInsencaoAnvisaObserveValue, null, null);
			IObservableValue txtPrecoMaximoConsumidorObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorPrecoMaximoConsumidor);
			IObservableValue produtoServicegetProdutoPrecoMaximoConsumidorObserveValue = PojoProperties.value("precoMaximoConsumidor").observe(viewModel.getProduto()); //$NON-NLS-1$
			// The maximum consumer price is formatted with a fixed 2 decimal places.
			bindingContext.bindValue(txtPrecoMaximoConsumidorObserveTextObserveWidget, produtoServicegetProdutoPrecoMaximoConsumidorObserveValue, null, 
					DataBindHelper.bigDecimalToStringConverter(2));
			IObservableValue observeSelectionProdutoIsentoAnvisaObserveWidget = WidgetProperties.selection().observe(btnProdutoIsentoAnvisa);
			IObservableValue produtoIsentoAnvisaObserveValue =	PojoProperties.value("produtoIsentoAnvisa").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeSelectionProdutoIsentoAnvisaObserveWidget, produtoIsentoAnvisaObserveValue, null, null);
			IObservableValue txtNumeroLoteObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroLote);
			IObservableValue numeroLoteObserveValue = PojoProperties.value("numeroLote").observe(viewModel.getProduto());
			bindingContext.bindValue(txtNumeroLoteObserveTextObserveWidget, numeroLoteObserveValue, null, null);
			IObservableValue txtQuantidadeLoteObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQuantidadeLote);
			IObservableValue quantidadeLoteObserveValue = PojoProperties.value("quantidadeLote").observe(viewModel.getProduto());
			bindingContext.bindValue(txtQuantidadeLoteObserveTextObserveWidget, quantidadeLoteObserveValue, null, null);
			IObservableValue txtCodigoAgregacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoAgregacao);
			IObservableValue codigoAgregacaoObserveValue = PojoProperties.value("codigoAgregacao").observe(viewModel.getProduto());
			bindingContext.bindValue(txtCodigoAgregacaoObserveTextObserveWidget, codigoAgregacaoObserveValue, null, null);
			
			// The date choosers are not SWT text widgets, so they are observed through
			// DateChooserComboAdapterObservableValue. The value is bound to the product date
			// property without converters, so both sides carry the same type.
			IObservableValue txtProdutoMedicacaoDataValidadeObserveWidget = new DateChooserComboAdapterObservableValue(dataValidadeProdutoMedicacao); 
			IObservableValue produtoMedicacaoDataValidadeObserveValue = PojoProperties.value("dataValidadeProdutoMedicamento").observe(viewModel.getProduto());
			bindingContext.bindValue(txtProdutoMedicacaoDataValidadeObserveWidget, produtoMedicacaoDataValidadeObserveValue, null, null);
			IObservableValue txtProdutoMedicacaoDataFabricacaoObserveWidget = new DateChooserComboAdapterObservableValue(dataFabricacaoProdutoMedicacao); 
			IObservableValue produtoMedicacaoDataFabricacaoObserveValue = PojoProperties.value("dataFabricacaoProdutoMedicamento").observe(viewModel.getProduto());
			bindingContext.bindValue(txtProdutoMedicacaoDataFabricacaoObserveWidget, produtoMedicacaoDataFabricacaoObserveValue, null, null);
		}
		IObservableValue textObserveTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtInfAdicionais);
		IObservableValue produtoServicegetProdutoInfAdicionalObserveValue = PojoProperties
				.value("infAdicional").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(textObserveTextObserveWidget,
				produtoServicegetProdutoInfAdicionalObserveValue, null, null);
		// The origin combo binds its single selected element to "origemMercadoria". The combo's
		// input must contain objects of that property's type, or the selection cannot be matched.
		IObservableValue observeSingleSelectioncvOrigemMercadoria = ViewerProperties
				.singleSelection().observe(cvOrigemMercadoria);
		IObservableValue origemProdutoServicegetProdutoObserveValue = PojoProperties
				.value("origemMercadoria").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeSingleSelectioncvOrigemMercadoria,
				origemProdutoServicegetProdutoObserveValue, null, null);

		// Audit dates use converters in both directions. Text is parsed back to a date, and a date
		// is formatted to text for display. Both paths go through "log", so a product without a
		// log shows an empty field.
		IObservableValue observeTextTxtDataCadastroObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtDataCadastro);
		IObservableValue logdataCadastroProdutoServicegetProdutoObserveValue = PojoProperties
				.value("log.dataCadastro").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget,
				logdataCadastroProdutoServicegetProdutoObserveValue, DataBindHelper.stringToDateConverter(),
				DataBindHelper.dateToStringConverter());

		IObservableValue observeTextTxtDataAlteracaoObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtDataAlteracao);
		IObservableValue logdataAlteracaoProdutoServicegetProdutoObserveValue = PojoProperties
				.value("log.dataAlteracao").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget,
				logdataAlteracaoProdutoServicegetProdutoObserveValue, DataBindHelper.stringToDateConverter(),
				DataBindHelper.dateToStringConverter());

		// User names and the company name are nested, display-only paths. SWT.NONE keeps edits
		// from reaching the model, and a null user or company yields an empty field.
		IObservableValue observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties
				.text(SWT.NONE).observe(txtUsuarioCadastro);
		IObservableValue logusuarioCadastroProdutoServicegetProdutoObserveValue = PojoProperties
				.value("log.usuarioCadastro.nome").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget,
				logusuarioCadastroProdutoServicegetProdutoObserveValue, null, null);

		IObservableValue observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties
				.text(SWT.NONE).observe(txtUsuarioAlteracao);
		IObservableValue logusuarioAlteracaoProdutoServicegetProdutoObserveValue = PojoProperties
				.value("log.usuarioAlteracao.nome").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget,
				logusuarioAlteracaoProdutoServicegetProdutoObserveValue, null, null);

		IObservableValue observeTextTxtEmpresaObserveWidget = WidgetProperties
				.text(SWT.NONE).observe(txtEmpresa);
		IObservableValue empresaProdutoServicegetProdutoObserveValue = PojoProperties
				.value("empresa.nomeFantasia").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget,
				empresaProdutoServicegetProdutoObserveValue, null, null);
		// The purchase value and the pricing costs below share the unit-value decimal places.
		IObservableValue txtValorCompraObserveTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtValorCompra);
		IObservableValue produtoServicegetProdutoValorUnitarioCompraObserveValue = PojoProperties
				.value("valorCompra").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(txtValorCompraObserveTextObserveWidget,
				produtoServicegetProdutoValorUnitarioCompraObserveValue, null,
				DataBindHelper
						.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		IObservableValue txtCustoAquisicaoPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCustoAquisicao);
		IObservableValue produtoServiceCustoAquisicaoPrecificacaoObserveValue = PojoProperties.value("custoAquisicao").observe(viewModel.getProduto());
		bindingContext.bindValue(txtCustoAquisicaoPrecificacaoObserveTextObserveWidget, produtoServiceCustoAquisicaoPrecificacaoObserveValue, null, 
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		IObservableValue txtValorVendaPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorVenda);
		IObservableValue produtoServicegetProdutoValorVendaPrecificacaoObserveValue = PojoProperties.value("valorVenda").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(txtValorVendaPrecificacaoObserveTextObserveWidget, 
				produtoServicegetProdutoValorVendaPrecificacaoObserveValue, null, 
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		IObservableValue txtCustoVariaveisUnitariosPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCustosVariaveisUnitarios);
		IObservableValue produtoServicegetCustoVariaveisUnitariosPrecificacaoObserveValue = PojoProperties.value("custoVariaveisUnitarios").observe(viewModel.getProduto());
		bindingContext.bindValue(txtCustoVariaveisUnitariosPrecificacaoObserveTextObserveWidget, produtoServicegetCustoVariaveisUnitariosPrecificacaoObserveValue, null, 
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		IObservableValue txtCustoIndiretosFabricacaoPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCustosIndiretosFabricacao);
		IObservableValue produtoServicegetCustoIndiretosFabricacaoPrecificacaoObserveValue = PojoProperties.value("custoIndiretosFabricacao").observe(viewModel.getProduto());
		bindingContext.bindValue(txtCustoIndiretosFabricacaoPrecificacaoObserveTextObserveWidget, produtoServicegetCustoIndiretosFabricacaoPrecificacaoObserveValue, null, 
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		// The sales tax rate, desired margin, minimum value and commission are formatted with a
		// fixed 2 decimal places.
		IObservableValue txtTaxaImpostoVendasPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTaxaImpostoVendas);
		IObservableValue produtoServicegetTaxaImpostoVendasPrecificacaoObserveValue = PojoProperties.value("taxaImpostoVendas").observe(viewModel.getProduto());
		bindingContext.bindValue(txtTaxaImpostoVendasPrecificacaoObserveTextObserveWidget, produtoServicegetTaxaImpostoVendasPrecificacaoObserveValue, null, 
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue txtValorLucroDesejadoPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMargemLucroDesejada);
		IObservableValue produtoServicegetMargemLucroDesejadoPrecificacaoObserveValue = PojoProperties.value("margemLucroDesejado").observe(viewModel.getProduto());
		bindingContext.bindValue(txtValorLucroDesejadoPrecificacaoObserveTextObserveWidget, produtoServicegetMargemLucroDesejadoPrecificacaoObserveValue, null, 
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue txtValorMinimoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorMinimo);
		IObservableValue produtoServicegetProdutoValorMinimoObserveValue = PojoProperties.value("valorMinimo").observe(viewModel.getProduto());
		bindingContext.bindValue(txtValorMinimoObserveTextObserveWidget, produtoServicegetProdutoValorMinimoObserveValue, null, 
				DataBindHelper.bigDecimalToStringConverter(2));
		// Minimum stock is formatted with the unit-value decimal places, unlike the minimum
		// quantity field, which uses the quantity decimal places.
		IObservableValue txtEstoqueMinimoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEstoqueMinimo);
		IObservableValue produtoServicegetProdutoEstoqueMinimoObserveValue = PojoProperties.value("estoqueMinimo").observe(viewModel.getProduto());
		bindingContext.bindValue(txtEstoqueMinimoObserveTextObserveWidget, produtoServicegetProdutoEstoqueMinimoObserveValue, null, 
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		IObservableValue txtPercentualComissaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPercComissao);
		IObservableValue produtoServicegetProdutoPercentualComissoaObserveValue = PojoProperties.value("margemComissao").observe(viewModel.getProduto());
		bindingContext.bindValue(txtPercentualComissaoObserveTextObserveWidget, produtoServicegetProdutoPercentualComissoaObserveValue, null, 
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue observeTextTxtLocalizacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtLocalizacao);
		IObservableValue produtolocalizacaoProdutoServiceObserveValue = PojoProperties.value("localizacao").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtLocalizacaoObserveWidget,
				produtolocalizacaoProdutoServiceObserveValue, null, null);
		IObservableValue observeTextTxtUniComercialObserveWidget = WidgetProperties.text(SWT.NONE).observe(
				txtUniComercial);
		// The commercial unit path goes through "unidadeMedidaComercial". When no unit is set,
		// both fields that share this observable are empty.
		IObservableValue produtounidadeMedidaComercialProdutoServiceObserveValue = PojoProperties.value("unidadeMedidaComercial.sigla").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtUniComercialObserveWidget,
				produtounidadeMedidaComercialProdutoServiceObserveValue, null,
				null);
		// The sale unit field is bound to the same observable as the commercial unit field, so
		// both show the commercial unit's "sigla". Because SWT.NONE fires no change events,
		// neither field writes back to the model. Binding txtUnVenda to a different property needs
		// its own observable here.
		IObservableValue observeTxtFatorUnidadeVendaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUnVenda);
		bindingContext.bindValue(observeTxtFatorUnidadeVendaObserveWidget,
				produtounidadeMedidaComercialProdutoServiceObserveValue, null,
				null);
		IObservableValue observeTextTxtCestObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtCest);
		IObservableValue produtoCestProdutoServiceObserveValue = PojoProperties
				.value("cest").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtCestObserveWidget,
				produtoCestProdutoServiceObserveValue, null, null);

		IObservableValue observeTextTxtCodigoBeneficioFiscalObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtCodigoBeneficioFiscal);
		IObservableValue produtoCodigoBeneficioFiscalProdutoServiceObserveValue = PojoProperties
				.value("codigoBeneficioFiscal").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtCodigoBeneficioFiscalObserveWidget,
				produtoCodigoBeneficioFiscalProdutoServiceObserveValue, null, null);
		IObservableValue observeSelectionBtnCheckDerivadoPetroleoObserveWidget = WidgetProperties.selection().observe(btnCheckDerivadoPetroleo);
		IObservableValue derivadoPetroleoProdutoServicegetProdutoObserveValue = PojoProperties.value("derivadoPetroleo").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeSelectionBtnCheckDerivadoPetroleoObserveWidget, derivadoPetroleoProdutoServicegetProdutoObserveValue, null, null);
		// This check box is bound to "produtoNaoComercial". A checked box means the product is not
		// sold.
		IObservableValue observeSelectionBtnCheckProdutoVendaObserveWidget = WidgetProperties.selection().observe(btnProdutoNoComercializado);
		IObservableValue paraVendaServicegetProdutoObserveValue = PojoProperties.value("produtoNaoComercial").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeSelectionBtnCheckProdutoVendaObserveWidget, paraVendaServicegetProdutoObserveValue, null, null);
		IObservableValue observeSelectionBtnCheckUtilizarPrecificacaoObserveWidget = WidgetProperties.selection().observe(btnUtilizarPrecificacao);
		IObservableValue paraVendaServicegetUtilizarPrecificacaoObserveValue = PojoProperties.value("utilizarPrecificacao").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeSelectionBtnCheckUtilizarPrecificacaoObserveWidget, paraVendaServicegetUtilizarPrecificacaoObserveValue, null, null);
		IObservableValue observeSelectionBtnMedicamentoObserveWidget = WidgetProperties.selection().observe(btnMedicamento);
		IObservableValue btnMedicamentoObserveValue = PojoProperties.value("produtoMedicamento").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeSelectionBtnMedicamentoObserveWidget, btnMedicamentoObserveValue, null, null);
		IObservableValue observeSelectionBtnTributacaoDiferenciadaObserveWidget = WidgetProperties.selection().observe(btnTributacaoDiferenciada);
		IObservableValue tributacaoDiferenciadaProdutoServicegetProdutoObserveValue = PojoProperties.value("tributacaoDiferenciada").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeSelectionBtnTributacaoDiferenciadaObserveWidget, tributacaoDiferenciadaProdutoServicegetProdutoObserveValue, null, null);
		// The installment price is bound only when the logged-in company's preference exists and
		// enables "valor a prazo". Otherwise txtValorAPrazo stays unbound, and typing in it never
		// reaches the product. The preference is read twice here, so the null check guards the
		// second call.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()){
			IObservableValue txtValorAPrazoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorAPrazo);
			IObservableValue produtoServicegetProdutoValorAPrazoObserveValue = PojoProperties.value("valorAPrazo").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(txtValorAPrazoObserveTextObserveWidget, produtoServicegetProdutoValorAPrazoObserveValue, null, 
					DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		}
		IObservableValue txtQtdeEstoqueReservadoObserveTextObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEstoqueReservado);
		// This is the only binding that observes the view model itself instead of
		// viewModel.getProduto(). Reserved stock is read from a view model property, so renaming
		// or moving "estoqueReservado" onto the product breaks this line. SWT.NONE means the field
		// fires no change events, so it only displays the value.
		IObservableValue produtoServicegetProdutoEstoqueReservadoObserveValue = PojoProperties.value("estoqueReservado").observe(viewModel); //$NON-NLS-1$
		bindingContext.bindValue(txtQtdeEstoqueReservadoObserveTextObserveWidget,
				produtoServicegetProdutoEstoqueReservadoObserveValue, null,
				null);
		// The model property name is "obrigatorioInformarAdicional". The check box variable name
		// differs from it, so a search by either name alone can miss this binding.
		IObservableValue observeSelectionBtnCheckObrigarInformarAdicionalObserveWidget = WidgetProperties.selection().observe(btnCheckObrigarInformarAdicional);
		IObservableValue obrigatorioInformarAdicionalViewModelgetModelObserveValue = PojoProperties.value("obrigatorioInformarAdicional").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeSelectionBtnCheckObrigarInformarAdicionalObserveWidget, obrigatorioInformarAdicionalViewModelgetModelObserveValue, null, null);
		
		// Brand, department and subdepartment are bound only when the fiscal document emitter
		// module is absent. Scale, additional information and fuel are always bound. All four
		// helpers add to the same context, which is then returned.
		if(!ModuloHelper.containsEmissorDocumentoFiscal())
			bindingMarcaDepartamentoSubdepartamento(bindingContext);
		bindingBalanca(bindingContext);
		bindingInformacoesAdicionais(bindingContext);
		bindingCombustivel(bindingContext);
		return bindingContext;
	}
}
