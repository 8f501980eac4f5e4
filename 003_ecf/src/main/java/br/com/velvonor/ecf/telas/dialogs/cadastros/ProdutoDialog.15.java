package br.com.velvonor.ecf.telas.dialogs.cadastros;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class ProdutoDialog extends VelvonorCadastroDialog {

	private ProdutoViewModel viewModel;

	private Text txtTaraPadrao;

	private Text txtDiasValidade;
	private Text txtCodigoFornecedor;
	private Button btnSolicitaPeso;
	private Button btnProdutoExportaBalanca;
	private Text txtConversaoEstoque;

	// Informações da Tela de Combustívei
	private Text txtCodigoANP;
	private Text txtCodif;
	private Text txtEstado;
	private Text txtDescProdANP;
	private MoneyTextField txtGLPDerivadoPetroleo;
	private MoneyTextField txtGasNaturalNacional;
	private MoneyTextField txtGasNaturalImportado;
	private Text txtValorPartidaGlp;

	private Text txtMarca;
	private Text txtDepartamento;
	private Text txtSubdepartamento;

	private TabItem tbtmCombustvel;
	
	private TabItem tbtmInfAdicional;
	
	private TabItem tbtmBalanca;

	/**
	 * Each tab is bound only while it exists and is not disposed. Its widgets may be absent when
	 * the tab is not built, and observing them then would fail.
	 */
	private void bindingBalanca(DataBindingContext bindingContext) {
		if (tbtmBalanca != null && !tbtmBalanca.isDisposed()) {
			IObservableValue<String> txtDiasValidadeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
					.observe(txtDiasValidade);
			IObservableValue<Object> produtoServicegetDiasValidadeObserveValue = PojoProperties
					.value("diaValidadeProduto").observe(viewModel.getProduto());
			bindingContext.bindValue(txtDiasValidadeObserveTextObserveWidget,
					produtoServicegetDiasValidadeObserveValue, null, null);
			IObservableValue<String> txtCodigoFornecedorObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
					.observe(txtCodigoFornecedor);
			IObservableValue<Object> produtoServicegetCodigoFornecedorObserveValue = PojoProperties
					.value("codigoFornecedor").observe(viewModel.getProduto());
			bindingContext.bindValue(txtCodigoFornecedorObserveTextObserveWidget,
					produtoServicegetCodigoFornecedorObserveValue, null, null);
			// The checkbox selection maps to a boolean property. The model side is typed Object,
			// so the property type is only checked when the binding runs.
			IObservableValue<Boolean> observeSelectionBtnSolicitaPesoObserveWidget = WidgetProperties.selection()
					.observe(btnSolicitaPeso);
			IObservableValue<Object> utilizaBalancaProdutoServicegetProdutoObserveValue = PojoProperties
					.value("utilizaBalanca").observe(viewModel.getProduto());
			bindingContext.bindValue(observeSelectionBtnSolicitaPesoObserveWidget,
					utilizaBalancaProdutoServicegetProdutoObserveValue, null, null);
			IObservableValue<Boolean> observeSelectionBtnProdutoExportaBalancaObserveWidget = WidgetProperties
					.selection().observe(btnProdutoExportaBalanca);
			IObservableValue<Object> exportaBalancaProdutoServicegetProdutoObserveValue = PojoProperties
					.value("exportaBalanca").observe(viewModel.getProduto());
			bindingContext.bindValue(observeSelectionBtnProdutoExportaBalancaObserveWidget,
					exportaBalancaProdutoServicegetProdutoObserveValue, null, null);
			IObservableValue<String> observeTextTxtTaraPadraoObserveWidget = WidgetProperties.text(SWT.Modify)
					.observe(txtTaraPadrao);
			// This path starts at viewModel, not at getProduto(), so produto is read through the
			// view model's getter when the binding resolves it. The other bindings are tied to the
			// product instance returned when the binding is made.
			IObservableValue<Object> produtoTaradescricaoViewModelObserveValue = PojoProperties
					.value("produto.tara.descricao")
					.observe(viewModel);
			bindingContext.bindValue(observeTextTxtTaraPadraoObserveWidget, produtoTaradescricaoViewModelObserveValue,
					null, null);
		}
	}

	/**
	 * Only the stock conversion factor lives on this tab. The null guard keeps the binding out
	 * when the tab is not built.
	 */
	private void bindingInformacoesAdicionais(DataBindingContext bindingContext) {
		if (tbtmInfAdicional != null && !tbtmInfAdicional.isDisposed()) {
			IObservableValue<String> txtFatorConversaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
					.observe(txtConversaoEstoque);
			IObservableValue<Object> produtoServicegetProdutoFatorConversaoObserveValue = PojoProperties
					.value("fatorConversao").observe(viewModel.getProduto());
			// Only the model-to-widget direction gets a converter, which formats the BigDecimal
			// for display. The widget-to-model direction keeps the default conversion.
			bindingContext.bindValue(txtFatorConversaoObserveTextObserveWidget,
					produtoServicegetProdutoFatorConversaoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(null, 25));
		}
	}

	/**
	 * Binds the fuel tab. Every property path goes through "combustivel", so that nested object is
	 * read from the product for each field.
	 */
	private void bindingCombustivel(DataBindingContext bindingContext) {
		if (tbtmCombustvel != null && !tbtmCombustvel.isDisposed()) {
			IObservableValue<String> observeTextTxtCodigoANPObserveWidget = WidgetProperties.text(SWT.Modify)
					.observe(txtCodigoANP);
			IObservableValue<Object> combustivelcodigoAnpProdutoServicegetProdutoObserveValue = PojoProperties
					.value("combustivel.codigoAnp").observe(viewModel.getProduto());
			bindingContext.bindValue(observeTextTxtCodigoANPObserveWidget,
					combustivelcodigoAnpProdutoServicegetProdutoObserveValue, null, null);
			IObservableValue<String> observeTextTxtCodifObserveWidget = WidgetProperties.text(SWT.Modify)
					.observe(txtCodif);
			IObservableValue<Object> combustivelcodigoCodifProdutoServicegetProdutoObserveValue = PojoProperties
					.value("combustivel.codigoCodif").observe(viewModel.getProduto());
			bindingContext.bindValue(observeTextTxtCodifObserveWidget,
					combustivelcodigoCodifProdutoServicegetProdutoObserveValue, null, null);
			IObservableValue<String> observeTextTxtEstadoObserveWidget = WidgetProperties.text(SWT.Modify)
					.observe(txtEstado);
			// This path is three levels deep and ends at the state's display name rather than a
			// code, so the text shown is that name.
			IObservableValue<Object> combustivelestadoConsumosiglaProdutoServicegetProdutoObserveValue = PojoProperties
					.value("combustivel.estadoConsumo.nomeSiglaEstado").observe(viewModel.getProduto());
			bindingContext.bindValue(observeTextTxtEstadoObserveWidget,
					combustivelestadoConsumosiglaProdutoServicegetProdutoObserveValue, null, null);
			IObservableValue<String> observeTexttxtDescProdANPObserveWidget = WidgetProperties.text(SWT.Modify)
					.observe(txtDescProdANP);
			IObservableValue<Object> descricaoProdutoANPProdutoServicegetProdutoObserveValue = PojoProperties
					.value("combustivel.descricaoProdutoANP").observe(viewModel.getProduto());
			bindingContext.bindValue(observeTexttxtDescProdANPObserveWidget,
					descricaoProdutoANPProdutoServicegetProdutoObserveValue, null, null);
			IObservableValue<String> observeTextMoneyTextFieldGLPDerivadoPetroleoObserveWidget = WidgetProperties
					.text(SWT.Modify).observe(txtGLPDerivadoPetroleo);
			IObservableValue<Object> margemGasDerivadoPetroleoViewModelgetProdutoObserveValue = PojoProperties
					.value("combustivel.margemGasDerivadoPetroleo").observe(viewModel.getProduto());
			// The three margin fields pass 4 to the converter, while the starting GLP value below
			// passes 2. Keep each argument with its field when reordering.
			bindingContext.bindValue(observeTextMoneyTextFieldGLPDerivadoPetroleoObserveWidget,
					margemGasDerivadoPetroleoViewModelgetProdutoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(4));
			IObservableValue<String> observeTextMoneyTextFieldGasNaturalNacionalObserveWidget = WidgetProperties
					.text(SWT.Modify).observe(txtGasNaturalNacional);
			// The property string must match the bean property name exactly as spelled. Renaming
			// the getter breaks this binding only at runtime, not at compile time.
			IObservableValue<Object> margemGasNaturalNatiocnalViewModelgetProdutoObserveValue = PojoProperties
					.value("combustivel.margemGasNaturalNatiocnal")
					.observe(viewModel.getProduto());
			bindingContext.bindValue(observeTextMoneyTextFieldGasNaturalNacionalObserveWidget,
					margemGasNaturalNatiocnalViewModelgetProdutoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(4));
			IObservableValue<String> observeTextMoneyTextFieldGasNaturalImportadoObserveWidget = WidgetProperties
					.text(SWT.Modify).observe(txtGasNaturalImportado);
			IObservableValue<Object> margemGasNaturalInternacionalViewModelgetProdutoObserveValue = PojoProperties
					.value("combustivel.margemGasNaturalInternacional")
					.observe(viewModel.getProduto());
			bindingContext.bindValue(observeTextMoneyTextFieldGasNaturalImportadoObserveWidget,
					margemGasNaturalInternacionalViewModelgetProdutoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(4));
			IObservableValue<String> observeTextMoneyTextFieldValorPartidaGlpObserveWidget = WidgetProperties
					.text(SWT.Modify).observe(txtValorPartidaGlp);
			IObservableValue<Object> valorPartidaGlpViewModelgetProdutoObserveValue = PojoProperties
					.value("combustivel.valorPartidaGlp").observe(viewModel.getProduto());
			bindingContext.bindValue(observeTextMoneyTextFieldValorPartidaGlpObserveWidget,
					valorPartidaGlpViewModelgetProdutoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));
		}
	}

	/**
	 * These three bindings have no tab guard, so the marca, departamento and subdepartamento
	 * widgets must exist before this runs.
	 */
	private void bindingMarcaDepartamentoSubdepartamento(DataBindingContext bindingContext) {
		// SWT.NONE makes the observable listen to no widget events, so edits typed in these fields
		// never flow back to the model. Only model-to-widget updates reach them, unlike the
		// SWT.Modify bindings elsewhere.
		IObservableValue<String> observeTextTxtMarcaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtMarca);
		IObservableValue<Object> marcaProdutoServicegetProdutoObserveValue = PojoProperties.value("marca")
				.observe(viewModel.getProduto());
		bindingContext.bindValue(observeTextTxtMarcaObserveWidget, marcaProdutoServicegetProdutoObserveValue, null,
				null);
		IObservableValue<String> observeTextTxtDepartamentoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtDepartamento);
		// Observed through viewModel like the tara path, so the department is resolved via the
		// view model's produto rather than a fixed product instance.
		IObservableValue<Object> produtodepartamentonomeExibicaoProdutoServiceObserveValue = PojoProperties
				.value("produto.departamento.nomeExibicao")
				.observe(viewModel);
		bindingContext.bindValue(observeTextTxtDepartamentoObserveWidget, produtodepartamentonomeExibicaoProdutoServiceObserveValue,
				null, null);
		IObservableValue<String> observeTextTxtSubdepartamentoObserveWidget = WidgetProperties.text(SWT.NONE)
				.observe(txtSubdepartamento);
		IObservableValue<Object> produtosubdepartamentoProdutoServiceObserveValue = PojoProperties
				.value("produto.subdepartamento.nomeExibicao").observe(viewModel);
		bindingContext.bindValue(observeTextTxtSubdepartamentoObserveWidget,
				produtosubdepartamentoProdutoServiceObserveValue, null, null);
	}

	@Override
	protected Point getInitialSize() {
		// Opening size of the dialog in pixels, width 900 by height 800.
		return new Point(900, 800);
	}

	@Override
	public String getTitleDialog() {
		return "Cadastro de Produtos";
	}

	@Override
	public String getMessageDialog() {
		return "Cadastre produtos aqui.";
	}

	@Override
	public Image getImageDialog() {
		// The image path is resolved by ResourceManager relative to the plugin's resources.
		return ResourceManager.getPluginImage("produto/produto32.png");
	}
}
