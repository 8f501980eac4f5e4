package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Product editor that binds each SWT widget to a property of the view model's product through
 * JFace data binding. Each tab has its own binding method.
 */
public class ProdutoEditor extends VelvonorEditor {

	private ProdutoViewModel viewModel;

	private Text txtTipoPizza;
	private Text txtSubdepartamento;
	private Text txtDepartamento;
	private Text txtMarca;

	private Text txtTamanhoPizza;
	private Text txtBordaPizza;
	private TableViewer tvSabores;

	private Text txtTaraPadrao;
	private Button btnMontagemPersonalizada;

	private Text txtDiasValidade;
	private Text txtCodigoFornecedor;
	private Button btnSolicitaPeso;

	private Button btnProdutoExportaBalanca;

	private Text txtConversaoEstoque;

	private Text txtCodigoANP;
	private Text txtCodif;
	private Text txtEstado;
	private Text txtDescProdANP;

	private MoneyTextField txtGLPDerivadoPetroleo;
	private MoneyTextField txtGasNaturalNacional;
	private MoneyTextField txtGasNaturalImportado;
	private Text txtValorPartidaGlp;

	private TabItem tbtmBalanca;
	private TabItem tbtmComponentePizza;
	private TabItem tbtmInfAdicional;
	private Spinner spinnerTempoMaximo;
	private TabItem tbtmCombustvel;
	private ComboViewer cvStatusGourmet;

	private void bindingBalanca(DataBindingContext bindingContext) {
		// Skip all scale bindings when the tab was never built or is already disposed. Observing a
		// disposed widget fails, so these widgets are only touched while their tab is alive.
		if (tbtmBalanca != null && !tbtmBalanca.isDisposed()) {
			IObservableValue txtDiasValidadeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDiasValidade);
			// PojoProperties adds no property change listeners to the product. Model changes made
			// in code after binding do not show in the widget until the bindings are updated
			// again.
			IObservableValue produtoServicegetDiasValidadeObserveValue = PojoProperties.value("diaValidadeProduto").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(txtDiasValidadeObserveTextObserveWidget, produtoServicegetDiasValidadeObserveValue, null, null);

			IObservableValue txtCodigoFornecedorObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoFornecedor);
			IObservableValue produtoServicegetCodigoFornecedorObserveValue = PojoProperties.value("codigoFornecedor").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(txtCodigoFornecedorObserveTextObserveWidget, produtoServicegetCodigoFornecedorObserveValue, null, null);

			IObservableValue observeSelectionBtnSolicitaPesoObserveWidget = WidgetProperties.selection().observe(btnSolicitaPeso);
			IObservableValue utilizaBalancaProdutoServicegetProdutoObserveValue = PojoProperties.value("utilizaBalanca").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeSelectionBtnSolicitaPesoObserveWidget, utilizaBalancaProdutoServicegetProdutoObserveValue, null, null);

			// Single selection of the combo is bound directly to statusGourmet. The viewer's input
			// elements must be the same kind of value the product stores, or the selection will
			// not match.
			IObservableValue observeSingleSelectioncvStatusGourmet = ViewerProperties.singleSelection().observe(cvStatusGourmet);
			IObservableValue statusGourmetServicegetProdutoObserveValue = PojoProperties.value("statusGourmet").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeSingleSelectioncvStatusGourmet, statusGourmetServicegetProdutoObserveValue, null, null);

			// Spinner selection is an int, so tempoMaximoPreparo must accept and return a value
			// the default converter can map to an int.
			IObservableValue observeSelectionSpinnerTempoMaxObserveWidget = WidgetProperties.selection().observe(spinnerTempoMaximo);
			IObservableValue tempoMaximoHandlergetParametrosEmpresaObserveValue = PojoProperties.value("tempoMaximoPreparo").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeSelectionSpinnerTempoMaxObserveWidget, tempoMaximoHandlergetParametrosEmpresaObserveValue, null, null);

			IObservableValue observeSelectionBtnProdutoExportaBalancaObserveWidget = WidgetProperties.selection().observe(btnProdutoExportaBalanca);
			IObservableValue exportaBalancaProdutoServicegetProdutoObserveValue = PojoProperties.value("exportaBalanca").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeSelectionBtnProdutoExportaBalancaObserveWidget, exportaBalancaProdutoServicegetProdutoObserveValue, null, null);

			IObservableValue observeTextTxtTaraPadraoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTaraPadrao);
			// The tare description is reached from the view model through produto.tara. Typing
			// here writes into the description of whatever tara object the product holds, not a
			// different tara.
			IObservableValue produtoTaradescricaoViewModelObserveValue = PojoProperties.value("produto.tara.descricao").observe(viewModel); //$NON-NLS-1$
			bindingContext.bindValue(observeTextTxtTaraPadraoObserveWidget, produtoTaradescricaoViewModelObserveValue, null, null);
		}
	}

	private void bindingInformacoesAdicionais(DataBindingContext bindingContext) {
		// Same guard as the scale tab. The conversion field exists only while this tab is alive.
		if (tbtmInfAdicional != null && !tbtmInfAdicional.isDisposed()) {
			IObservableValue txtFatorConversaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtConversaoEstoque);
			IObservableValue produtoServicegetProdutoFatorConversaoObserveValue = PojoProperties.value("fatorConversao").observe(viewModel.getProduto()); //$NON-NLS-1$
			// Only the model-to-widget direction gets the BigDecimal formatter. Typed text goes
			// back to fatorConversao through the default conversion.
			bindingContext.bindValue(txtFatorConversaoObserveTextObserveWidget, produtoServicegetProdutoFatorConversaoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(null, 25));
		}
	}

	private void bindingCombustivel(DataBindingContext bindingContext) {
		// The fuel bindings run only while the fuel tab exists. Every path goes through
		// combustivel, so the product's combustivel object is where these values are read and
		// written.
		if (tbtmCombustvel != null && !tbtmCombustvel.isDisposed()) {
			IObservableValue observeTextTxtCodigoANPObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoANP);
			IObservableValue combustivelcodigoAnpProdutoServicegetProdutoObserveValue = PojoProperties.value("combustivel.codigoAnp").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeTextTxtCodigoANPObserveWidget, combustivelcodigoAnpProdutoServicegetProdutoObserveValue, null, null);

			IObservableValue observeTextTxtCodifObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodif);
			IObservableValue combustivelcodigoCodifProdutoServicegetProdutoObserveValue = PojoProperties.value("combustivel.codigoCodif").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeTextTxtCodifObserveWidget, combustivelcodigoCodifProdutoServicegetProdutoObserveValue, null, null);

			IObservableValue observeTextTxtEstadoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEstado);
			// Bound one level deeper, to the state's name field, so typing here edits the name of
			// the current estadoConsumo object instead of choosing another state.
			IObservableValue combustivelestadoConsumosiglaProdutoServicegetProdutoObserveValue = PojoProperties.value("combustivel.estadoConsumo.nomeSiglaEstado").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeTextTxtEstadoObserveWidget, combustivelestadoConsumosiglaProdutoServicegetProdutoObserveValue, null, null);

			IObservableValue observeTexttxtDescProdANPObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescProdANP);
			IObservableValue descricaoProdutoANPProdutoServicegetProdutoObserveValue = PojoProperties.value("combustivel.descricaoProdutoANP").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeTexttxtDescProdANPObserveWidget, descricaoProdutoANPProdutoServicegetProdutoObserveValue, null, null);

			IObservableValue observeTextMoneyTextFieldGLPDerivadoPetroleoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtGLPDerivadoPetroleo);
			IObservableValue margemGasDerivadoPetroleoViewModelgetProdutoObserveValue = PojoProperties.value("combustivel.margemGasDerivadoPetroleo").observe(viewModel.getProduto()); //$NON-NLS-1$
			// The three gas margins use the helper with 4 and the starting GLP value uses 2. The
			// displayed precision differs only on the model-to-widget side.
			bindingContext.bindValue(observeTextMoneyTextFieldGLPDerivadoPetroleoObserveWidget, margemGasDerivadoPetroleoViewModelgetProdutoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(4));

			IObservableValue observeTextMoneyTextFieldGasNaturalNacionalObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtGasNaturalNacional);
			// The property name is spelled "margemGasNaturalNatiocnal" and must match the accessor
			// on the combustivel class exactly, or binding fails at runtime.
			IObservableValue margemGasNaturalNatiocnalViewModelgetProdutoObserveValue = PojoProperties.value("combustivel.margemGasNaturalNatiocnal").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeTextMoneyTextFieldGasNaturalNacionalObserveWidget, margemGasNaturalNatiocnalViewModelgetProdutoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(4));

			IObservableValue observeTextMoneyTextFieldGasNaturalImportadoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtGasNaturalImportado);
			IObservableValue margemGasNaturalInternacionalViewModelgetProdutoObserveValue = PojoProperties.value("combustivel.margemGasNaturalInternacional").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeTextMoneyTextFieldGasNaturalImportadoObserveWidget, margemGasNaturalInternacionalViewModelgetProdutoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(4));

			IObservableValue observeTextMoneyTextFieldValorPartidaGlpObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorPartidaGlp);
			IObservableValue valorPartidaGlpViewModelgetProdutoObserveValue = PojoProperties.value("combustivel.valorPartidaGlp").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeTextMoneyTextFieldValorPartidaGlpObserveWidget, valorPartidaGlpViewModelgetProdutoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));
		}
	}

	/**
	 * This method has no tab guard, so txtMarca, txtDepartamento and txtSubdepartamento must be
	 * created and undisposed before it runs.
	 */
	private void bindingMarcaDepartamentoSubdepartamento(DataBindingContext bindingContext) {
		// SWT.NONE listens to no widget events, so edits in these fields never reach the model.
		// The binding only pushes model values into the text.
		IObservableValue observeTextTxtMarcaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtMarca);
		IObservableValue marcaProdutoServicegetProdutoObserveValue = PojoProperties.value("marca").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtMarcaObserveWidget, marcaProdutoServicegetProdutoObserveValue, null, null);

		IObservableValue observeTextTxtDepartamentoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtDepartamento);
		// The department and subdepartment paths start at the view model, not at the product
		// instance taken at bind time. The chain is walked from viewModel.produto each time a
		// value is read.
		IObservableValue produtodepartamentonomeExibicaoProdutoServiceObserveValue = PojoProperties.value("produto.departamento.nomeExibicao").observe(viewModel); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtDepartamentoObserveWidget, produtodepartamentonomeExibicaoProdutoServiceObserveValue, null, null);

		IObservableValue observeTextTxtSubdepartamentoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtSubdepartamento);
		IObservableValue produtosubdepartamentoProdutoServiceObserveValue = PojoProperties.value("produto.subdepartamento.nomeExibicao").observe(viewModel); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtSubdepartamentoObserveWidget, produtosubdepartamentoProdutoServiceObserveValue, null, null);
	}

	private void bindingComponentesPizza(DataBindingContext bindingContext) {
		// The pizza bindings run only while the pizza tab exists. They observe the pizza object
		// returned by getPizza() at bind time.
		if (tbtmComponentePizza != null && !tbtmComponentePizza.isDisposed()) {
			IObservableValue observeSelectionBtnMontagemPersonalizadaObserveWidget = WidgetProperties.selection().observe(btnMontagemPersonalizada);
			IObservableValue montagemPersonalizadaPizzaProdutoServicegetProdutoObserveValue = PojoProperties.value("montagemPersonalizada").observe(viewModel.getProduto().getPizza()); //$NON-NLS-1$
			bindingContext.bindValue(observeSelectionBtnMontagemPersonalizadaObserveWidget, montagemPersonalizadaPizzaProdutoServicegetProdutoObserveValue, null, null);

			// Size, crust and type are display-only (SWT.NONE), so each description text follows
			// the model and never writes back.
			IObservableValue observeTextTxtTamnhoPizzaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTamanhoPizza);
			IObservableValue tamanhoPizzaProdutoServiceObserveValue = PojoProperties.value("tamanho.descricao").observe(viewModel.getProduto().getPizza()); //$NON-NLS-1$
			bindingContext.bindValue(observeTextTxtTamnhoPizzaObserveWidget, tamanhoPizzaProdutoServiceObserveValue, null, null);

			IObservableValue observeTextTxtBordaPizzaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtBordaPizza);
			IObservableValue bordaPizzaProdutoServiceObserveValue = PojoProperties.value("borda.descricao").observe(viewModel.getProduto().getPizza()); //$NON-NLS-1$
			bindingContext.bindValue(observeTextTxtBordaPizzaObserveWidget, bordaPizzaProdutoServiceObserveValue, null, null);

			IObservableValue observeTextTxtTipoPizzaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTipoPizza);
			IObservableValue tipoPizzaProdutoServiceObserveValue = PojoProperties.value("tipo.descricao").observe(viewModel.getProduto().getPizza()); //$NON-NLS-1$
			bindingContext.bindValue(observeTextTxtTipoPizzaObserveWidget, tipoPizzaProdutoServiceObserveValue, null, null);

			// The sabores list of the current pizza is given as viewer input. Pojo list
			// observation does not report items added straight to the underlying list.
			tvSabores.setInput(PojoProperties.list("sabores").observe(viewModel.getProduto().getPizza())); //$NON-NLS-1$
		}
	}
}
