/*
 * Edits a ParametroFechamentoCaixa record through a view model, as an Eclipse form editor. The
 * record arrives in init from the editor input and is handed to the view model. addComponents then
 * builds one titled section per report, each with an auto-generate check box and, for some, a
 * read-only model combo or a margin spinner. It finishes by calling initDataBindings, which ties
 * every widget to a property of that record. Saving goes to the view model, and the editor closes
 * only when the returned status is OK.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroFechamentoCaixaViewModel;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroFechamentoCaixa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroFechamentoCaixaEditorInput;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Closing-parameters form. Deletion is disabled and the editor never reports itself dirty, so the
 * only exit path that persists data is salvarRegistro.
 */
public class ParametroFechamentoCaixaEditor extends VelvonorEditor {
	/**
	 * Identifier string for this editor, equal to the fully qualified class name.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.editors.ParametroFechamentoCaixaEditor";
	/**
	 * Holds the record being edited. Both the data bindings and salvarRegistro go through this
	 * instance, so it must receive the record in init before any widget is bound.
	 */
	private ParametroFechamentoCaixaViewModel viewModel;
	/**
	 * Toolkit bound to the default display, created with the editor. Every section, composite and
	 * widget is created or adapted through it so they share the forms look and borders.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Check box fields. Each is bound in initDataBindings to a boolean-like property of the
	 * record, so they must all be assigned before that method runs.
	 */
	private Button btnGerarRelatorioDetalhamentoVenda;
	private Button btnGerarRelatorioResumoAgrupado;
	private Button btnGerarSangriaSuprimento;
	private Button btnGerarRelatorioMovimentacaoCaixa;
	private Button btnGerarResumoVendas;
	private Button btnGerarRelatrioProdutosVendidos;
	private Button btnGerarRelatorioAutomaticamenteResumoVales;

	/**
	 * Check box text shared by four sections; the products and vouchers sections set the same
	 * wording as a literal instead.
	 */
	private String label = "Gerar relatório automaticamente após fechar o caixa";
	/**
	 * Codes offered by the cash-summary and card-summary combos. The label providers show "R" as
	 * "Resumido" and every other element as "Detalhado".
	 */
	private List<String> listModelo = Lists.newArrayList("R", "D");
	/**
	 * Printer formats offered for the sales summary, shown in this order through each constant's
	 * getImpressora text.
	 */
	private List<TipoImpressoraEnum> listaModeloResumoVendas = Lists.newArrayList(
			TipoImpressoraEnum.IMPRESSAO_80MM,
			TipoImpressoraEnum.IMPRESSAO_58MM,
			TipoImpressoraEnum.IMPRESSAO_A4);
	/**
	 * Combo viewers whose selected element, not its display text, is written to the record by the
	 * bindings.
	 */
	private ComboViewer cvModeloResumoCaixa;
	private ComboViewer cvModeloRelatorioSangria;
	private ComboViewer cvModeloResumoVendas;
	private ComboViewer cvModeloResumoCartoes;
	private ComboViewer cvModeloResumoVales;
	/**
	 * Left margin for the voucher summary, limited to 0 through 20 by the spinner itself.
	 */
	private Spinner spnMargemLeftResumoVales;

	/**
	 * Only the view model is created here; the record it edits is supplied later by init.
	 */
	public ParametroFechamentoCaixaEditor() {
		this.viewModel = new ParametroFechamentoCaixaViewModel();
	}

	@Override
	protected void salvarRegistro() {
		// The view model does the actual persisting and returns a status. When the status is not
		// OK nothing further happens here, so the editor stays open with the user's edits still in
		// the widgets.
		var result = viewModel.salvarRegistro();

		if(result.isOK()) {
			NotifierHelper.notifySuccess(
					"Salvo com sucesso!",
					"Os parâmetros de fechamento de caixa foram salvos com sucesso.");
			// Closing happens only after the success notice, so a failed save never discards the
			// form.
			closeThisEditor();
		}
	}

	/**
	 * Left empty because init hides the delete button with setShowExcluir(false), so this action
	 * is not offered.
	 */
	@Override
	protected void excluirDesativarRegistro() {
	}

	@Override
	protected void addComponents(Composite compositeTop) {
		compositeTop.setLayout(new GridLayout(1, false));
		setTitulo("Parâmetros de fechamento de caixa");
		setImagem(ResourceManager.getPluginImage("caixa/cofre32.png"));

		// Two-column grid, so sections fill cells left to right in creation order: movement and
		// sales summary, then sales detail and withdrawal/supply, then products sold and vouchers,
		// then the grouped summary alone.
		var compositeParametros = formToolkit.createComposite(compositeTop, SWT.NONE);
		compositeParametros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(compositeParametros);
		compositeParametros.setLayout(new GridLayout(2, false));
		
		var sctnRelatorioDeMovimentao = formToolkit.createSection(compositeParametros, Section.TITLE_BAR);
		sctnRelatorioDeMovimentao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnRelatorioDeMovimentao);
		sctnRelatorioDeMovimentao.setText("Relatório de movimentação do caixa");
		
		var compositeImpressaoRelatorio = new Composite(sctnRelatorioDeMovimentao, SWT.NONE);
		formToolkit.adapt(compositeImpressaoRelatorio);
		formToolkit.paintBordersFor(compositeImpressaoRelatorio);
		sctnRelatorioDeMovimentao.setClient(compositeImpressaoRelatorio);
		compositeImpressaoRelatorio.setLayout(new GridLayout(2, false));
		
		// Built in a local that shadows the field and copied into the field afterwards.
		// initDataBindings reads the field, so that assignment must not be dropped.
		var btnGerarRelatorioMovimentacaoCaixa = new Button(compositeImpressaoRelatorio, SWT.CHECK);
		btnGerarRelatorioMovimentacaoCaixa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		btnGerarRelatorioMovimentacaoCaixa.setText(label);
		formToolkit.adapt(btnGerarRelatorioMovimentacaoCaixa, true, true);
		this.btnGerarRelatorioMovimentacaoCaixa = btnGerarRelatorioMovimentacaoCaixa;
		
		var lblModel = new Label(compositeImpressaoRelatorio, SWT.NONE);
		lblModel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModel, true, true);
		lblModel.setText("Modelo");

		// READ_ONLY keeps the choice limited to the elements of listModelo; free text cannot be
		// typed.
		cvModeloResumoCaixa = new ComboViewer(compositeImpressaoRelatorio, SWT.READ_ONLY);
		cvModeloResumoCaixa.setContentProvider(ArrayContentProvider.getInstance());
		cvModeloResumoCaixa.setInput(listModelo);
		// Maps the stored code to its caption. For example "R" gives "Resumido", while "D" or any
		// other element gives "Detalhado".
		cvModeloResumoCaixa.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {				
				if(element.equals("R"))
					return "Resumido";
				else
					return "Detalhado";
			}
		});

		var comboModeloResumoCaixa = cvModeloResumoCaixa.getCombo();
		var gd_comboModeloResumoCaixa = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// Fixed width hint so the combo does not shrink to its longest caption.
		gd_comboModeloResumoCaixa.widthHint = 174;
		comboModeloResumoCaixa.setLayoutData(gd_comboModeloResumoCaixa);
		formToolkit.paintBordersFor(comboModeloResumoCaixa);

		var sctnResumoVendas = formToolkit.createSection(compositeParametros, Section.TITLE_BAR);
		var gdSctnResumoVendas = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		// Height hint of 78 pixels, giving this section room for its two rows of controls.
		gdSctnResumoVendas.heightHint = 78;
		sctnResumoVendas.setLayoutData(gdSctnResumoVendas);
		formToolkit.paintBordersFor(sctnResumoVendas);
		sctnResumoVendas.setText("Relatório resumo de vendas/caixa/serviço/cartões/pix");
		var compositeResumoVendas = new Composite(sctnResumoVendas, SWT.NONE);
		formToolkit.adapt(compositeResumoVendas);
		formToolkit.paintBordersFor(compositeResumoVendas);
		sctnResumoVendas.setClient(compositeResumoVendas);
		// Five columns. The check box spans all 5; the "Modelo" label takes 1 and its combo 4; the
		// cards label takes 2 and its combo 3.
		compositeResumoVendas.setLayout(new GridLayout(5, false));

		btnGerarResumoVendas = new Button(compositeResumoVendas, SWT.CHECK);
		btnGerarResumoVendas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		btnGerarResumoVendas.setText(label);
		formToolkit.adapt(btnGerarResumoVendas, true, true);

		var lblModeloDoResumo = new Label(compositeResumoVendas, SWT.NONE);
		lblModeloDoResumo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloDoResumo, true, true);
		lblModeloDoResumo.setText("Modelo");

		cvModeloResumoVendas = new ComboViewer(compositeResumoVendas, SWT.READ_ONLY);
		cvModeloResumoVendas.setContentProvider(ArrayContentProvider.getInstance());
		cvModeloResumoVendas.setInput(listaModeloResumoVendas);
		cvModeloResumoVendas.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Elements are TipoImpressoraEnum constants from listaModeloResumoVendas, so the
				// cast holds for every item shown.
				return ((TipoImpressoraEnum)element).getImpressora();
			}
		});

		var combo = cvModeloResumoVendas.getCombo();
		var gd_combo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		gd_combo.widthHint = 232;
		combo.setLayoutData(gd_combo);
		formToolkit.paintBordersFor(combo);

		var lblModeloDeResumo = new Label(compositeResumoVendas, SWT.NONE);
		lblModeloDeResumo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblModeloDeResumo, true, true);
		lblModeloDeResumo.setText("Modelo de resumo de cartões");

		cvModeloResumoCartoes = new ComboViewer(compositeResumoVendas, SWT.READ_ONLY);
		cvModeloResumoCartoes.setContentProvider(ArrayContentProvider.getInstance());
		cvModeloResumoCartoes.setInput(listModelo);
		cvModeloResumoCartoes.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if(element.equals("R")) return "Resumido"; 
				else return "Detalhado";
			}
		});

		var comboModeloResumoCartoes = cvModeloResumoCartoes.getCombo();
		comboModeloResumoCartoes.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		// Preselects the first element ("Resumido") in the raw combo. initDataBindings runs later
		// and pushes the record's value into the viewer selection, which replaces this choice.
		comboModeloResumoCartoes.select(0);
		formToolkit.paintBordersFor(comboModeloResumoCartoes);

		var sctnNewSection = formToolkit.createSection(compositeParametros, Section.TITLE_BAR);
		sctnNewSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setText("Relatório Detalhamento de vendas por documento");

		// One-column composite holding only the check box, with no layout data set.
		var composite = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		composite.setLayout(new GridLayout(1, false));

		btnGerarRelatorioDetalhamentoVenda = new Button(composite, SWT.CHECK);
		formToolkit.adapt(btnGerarRelatorioDetalhamentoVenda, true, true);
		btnGerarRelatorioDetalhamentoVenda.setText(label);

		var sctnSuprimentoSangria = formToolkit.createSection(compositeParametros, Section.TITLE_BAR);
		sctnSuprimentoSangria.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnSuprimentoSangria);
		sctnSuprimentoSangria.setText("Suprimento/Sangria");

		var compositeSuprimentoSangria = new Composite(sctnSuprimentoSangria, SWT.NONE);
		formToolkit.adapt(compositeSuprimentoSangria);
		formToolkit.paintBordersFor(compositeSuprimentoSangria);
		sctnSuprimentoSangria.setClient(compositeSuprimentoSangria);
		compositeSuprimentoSangria.setLayout(new GridLayout(2, false));

		btnGerarSangriaSuprimento = new Button(compositeSuprimentoSangria, SWT.CHECK);
		btnGerarSangriaSuprimento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnGerarSangriaSuprimento, true, true);
		btnGerarSangriaSuprimento.setText(label);

		var lblModelo = new Label(compositeSuprimentoSangria, SWT.NONE);
		lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModelo, true, true);
		lblModelo.setText("Modelo");

		cvModeloRelatorioSangria = new ComboViewer(compositeSuprimentoSangria, SWT.READ_ONLY);
		cvModeloRelatorioSangria.setContentProvider(ArrayContentProvider.getInstance());
		// The choices are all constants of the nested enum, in declaration order, shown through
		// getDescricao.
		cvModeloRelatorioSangria.setInput(ParametroFechamentoCaixa.TipoMovimentacoesSangriaSuprimento.values());
		cvModeloRelatorioSangria.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ParametroFechamentoCaixa.TipoMovimentacoesSangriaSuprimento)element).getDescricao();
			}
		});

		var comboModeloRelatorioSangria = cvModeloRelatorioSangria.getCombo();
		var gd_comboModeloRelatorioSangria = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_comboModeloRelatorioSangria.widthHint = 232;
		comboModeloRelatorioSangria.setLayoutData(gd_comboModeloRelatorioSangria);
		formToolkit.paintBordersFor(comboModeloRelatorioSangria);
		
		var sctnRelatorioProdutosVendidos = formToolkit.createSection(compositeParametros, Section.TITLE_BAR);
		sctnRelatorioProdutosVendidos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnRelatorioProdutosVendidos);
		sctnRelatorioProdutosVendidos.setText("Relatório de produtos vendidos");
		
		var compositeProdutosVendidos = formToolkit.createComposite(sctnRelatorioProdutosVendidos, SWT.NONE);
		formToolkit.paintBordersFor(compositeProdutosVendidos);
		sctnRelatorioProdutosVendidos.setClient(compositeProdutosVendidos);
		compositeProdutosVendidos.setLayout(new GridLayout(2, false));
		
		btnGerarRelatrioProdutosVendidos = new Button(compositeProdutosVendidos, SWT.CHECK);
		btnGerarRelatrioProdutosVendidos.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		// Same wording as label, written out literally.
		btnGerarRelatrioProdutosVendidos.setText("Gerar relatório automaticamente após fechar o caixa");
		formToolkit.adapt(btnGerarRelatrioProdutosVendidos, true, true);
		
		var sctnRelatrioDeResumo = formToolkit.createSection(compositeParametros, Section.TITLE_BAR);
		sctnRelatrioDeResumo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnRelatrioDeResumo);
		sctnRelatrioDeResumo.setText("Relatório de resumo de vales");
		
		var compositeResumoVales = formToolkit.createComposite(sctnRelatrioDeResumo, SWT.NONE);
		formToolkit.paintBordersFor(compositeResumoVales);
		sctnRelatrioDeResumo.setClient(compositeResumoVales);
		// Four columns. The check box spans all 4, then the label, combo, margin label and spinner
		// share one row.
		compositeResumoVales.setLayout(new GridLayout(4, false));
		
		btnGerarRelatorioAutomaticamenteResumoVales = new Button(compositeResumoVales, SWT.CHECK);
		btnGerarRelatorioAutomaticamenteResumoVales.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		btnGerarRelatorioAutomaticamenteResumoVales.setText("Gerar relatório automaticamente após fechar o caixa");
		formToolkit.adapt(btnGerarRelatorioAutomaticamenteResumoVales, true, true);
		
		var lblModeloResumoVales = new Label(compositeResumoVales, SWT.NONE);
		lblModeloResumoVales.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModeloResumoVales.setText("Modelo");
		formToolkit.adapt(lblModeloResumoVales, true, true);
		
		cvModeloResumoVales = new ComboViewer(compositeResumoVales, SWT.READ_ONLY);
		cvModeloResumoVales.setContentProvider(ArrayContentProvider.getInstance());
		// The choices come from TipoImpressoraEnum.getTipoImpressao58mm rather than from
		// listaModeloResumoVendas.
		cvModeloResumoVales.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		cvModeloResumoVales.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum)element).getImpressora();
			}
		});
		
		var comboModeloResumoVales = cvModeloResumoVales.getCombo();
		var gd_comboModeloResumoVales = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_comboModeloResumoVales.widthHint = 100;
		comboModeloResumoVales.setLayoutData(gd_comboModeloResumoVales);
		formToolkit.paintBordersFor(comboModeloResumoVales);
		
		var lblMargemEsquerdaResumoVales = new Label(compositeResumoVales, SWT.NONE);
		lblMargemEsquerdaResumoVales.setText("Margem esquerda");
		formToolkit.adapt(lblMargemEsquerdaResumoVales, true, true);
		
		// The maximum is set before the minimum. Since the minimum 0 is below 20, both limits take
		// effect, and the tooltip states the same range.
		spnMargemLeftResumoVales = new Spinner(compositeResumoVales, SWT.BORDER);
		spnMargemLeftResumoVales.setToolTipText("A margem deve ser entre 0 a 20");
		spnMargemLeftResumoVales.setMaximum(20);
		spnMargemLeftResumoVales.setMinimum(0);
		formToolkit.adapt(spnMargemLeftResumoVales);
		formToolkit.paintBordersFor(spnMargemLeftResumoVales);

		var sctnRelatorioAgrupado = formToolkit.createSection(compositeParametros, Section.TITLE_BAR);
		sctnRelatorioAgrupado.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnRelatorioAgrupado);
		sctnRelatorioAgrupado.setText("Relatório resumo agrupado");

		var compositeRelatorioAgrupado = formToolkit.createComposite(sctnRelatorioAgrupado, SWT.NONE);
		formToolkit.paintBordersFor(compositeRelatorioAgrupado);
		sctnRelatorioAgrupado.setClient(compositeRelatorioAgrupado);
		compositeRelatorioAgrupado.setLayout(new GridLayout(1, false));

		btnGerarRelatorioResumoAgrupado = new Button(compositeRelatorioAgrupado, SWT.CHECK);
		formToolkit.adapt(btnGerarRelatorioResumoAgrupado, true, true);
		btnGerarRelatorioResumoAgrupado.setText(label);

		// Must stay last, because the bindings observe the widget fields assigned above.
		initDataBindings();
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input must be a ParametroFechamentoCaixaEditorInput or this cast throws
		// ClassCastException. The record is handed to the view model here, before addComponents
		// builds and binds the widgets.
		var editorInput = (ParametroFechamentoCaixaEditorInput) input;
		this.viewModel.setParametroFechamentoCaixa(
				editorInput.getParametroFechamentoCaixa());
		// Hides deletion, matching the empty excluirDesativarRegistro.
		setShowExcluir(false);
		setSite(site);
		setInput(input);
	}


	@Override
	public boolean isDirty() {
		// Always false, so the workbench never marks this editor as modified or asks to save on
		// close; only salvarRegistro persists changes.
		return false;
	}
	/**
	 * Each block creates a widget observable and a record observable, then binds them with default
	 * strategies (null). Values therefore flow both ways, and at bind time the record's current
	 * value is copied into the widget. The returned context is not kept by addComponents.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// Raw cast so the untyped selection observable can be assigned to a Boolean-typed
		// variable.
		IObservableValue<Boolean> observeSelectionBtnGerarRelatorioMovimentacaoCaixaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnGerarRelatorioMovimentacaoCaixa);
		// Nested path: it reads viewModel.getParametroFechamentoCaixa() and then the named
		// property of that record, via plain getters and setters.
		IObservableValue<Object> parametroFechamentoCaixagerarRelatorioMovimentacaoCaixaViewModelObserveValue = PojoProperties.value("parametroFechamentoCaixa.gerarRelatorioMovimentacaoCaixa").observe(viewModel);
		bindingContext.bindValue(observeSelectionBtnGerarRelatorioMovimentacaoCaixaObserveWidget, parametroFechamentoCaixagerarRelatorioMovimentacaoCaixaViewModelObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnGerarRelatorioDetalhamentoVendaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnGerarRelatorioDetalhamentoVenda);
		IObservableValue<Object> parametroFechamentoCaixagerarRelatorioDetalhamentoVendasViewModelObserveValue = PojoProperties.value("parametroFechamentoCaixa.gerarRelatorioDetalhamentoVendas").observe(viewModel);
		bindingContext.bindValue(observeSelectionBtnGerarRelatorioDetalhamentoVendaObserveWidget, parametroFechamentoCaixagerarRelatorioDetalhamentoVendasViewModelObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnGerarResumoVendasObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnGerarResumoVendas);
		IObservableValue<Object> parametroFechamentoCaixagerarRelatorioResumosViewModelObserveValue = PojoProperties.value("parametroFechamentoCaixa.gerarRelatorioResumos").observe(viewModel);
		bindingContext.bindValue(observeSelectionBtnGerarResumoVendasObserveWidget, parametroFechamentoCaixagerarRelatorioResumosViewModelObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnGerarSangriaSuprimentoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnGerarSangriaSuprimento);
		IObservableValue<Object> parametroFechamentoCaixagerarRelatorioSuprimentoSangriaViewModelObserveValue = PojoProperties.value("parametroFechamentoCaixa.gerarRelatorioSuprimentoSangria").observe(viewModel);
		bindingContext.bindValue(observeSelectionBtnGerarSangriaSuprimentoObserveWidget, parametroFechamentoCaixagerarRelatorioSuprimentoSangriaViewModelObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtngerarRelatorioProdutosVendidosObserveWidget = (IObservableValue) WidgetProperties.selection().observe(this.btnGerarRelatrioProdutosVendidos);
		IObservableValue<Object> parametrogerarRelatorioProdutosVendidosCaixagerarRelatorioSuprimentoSangriaViewModelObserveValue = PojoProperties.value("parametroFechamentoCaixa.gerarRelatorioProdutosVendidos").observe(viewModel);
		bindingContext.bindValue(observeSelectionBtngerarRelatorioProdutosVendidosObserveWidget, parametrogerarRelatorioProdutosVendidosCaixagerarRelatorioSuprimentoSangriaViewModelObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtngerarRelatorioResumoValesObserveWidget = (IObservableValue) WidgetProperties.selection().observe(this.btnGerarRelatorioAutomaticamenteResumoVales);
		IObservableValue<Object> parametrogerarRelatorioResumoValesCaixaViewModelObserveValue = PojoProperties.value("parametroFechamentoCaixa.gerarRelatorioResumoVales").observe(viewModel);
		bindingContext.bindValue(observeSelectionBtngerarRelatorioResumoValesObserveWidget, parametrogerarRelatorioResumoValesCaixaViewModelObserveValue, null, null);
		// Single selection of a combo viewer is the chosen element itself. Here that is the String
		// "R" or "D"; for the sales and vouchers combos it is a TipoImpressoraEnum constant.
		IObservableValue<Object> cvModeloResumoCaixaObserveSingleSelection = ViewerProperties.singleSelection().observe(cvModeloResumoCaixa);
		IObservableValue<Object> parametroFechamentoCaixaModeloRelatorioMovimentacaoCaixaViewModelObserveValue = PojoProperties.value("parametroFechamentoCaixa.modeloRelatorioMovimentacaoCaixa").observe(viewModel);
		bindingContext.bindValue(cvModeloResumoCaixaObserveSingleSelection, parametroFechamentoCaixaModeloRelatorioMovimentacaoCaixaViewModelObserveValue, null, null);
		IObservableValue<Object> cvModeloResumoCartoesObserveSingleSelection = ViewerProperties.singleSelection().observe(cvModeloResumoCartoes);
		IObservableValue<Object> parametroFechamentoCaixaModeloRelatorioResumoCartoesViewModelObserveValue = PojoProperties.value("parametroFechamentoCaixa.modeloRelatorioResumoCartoes").observe(viewModel);
		bindingContext.bindValue(cvModeloResumoCartoesObserveSingleSelection, parametroFechamentoCaixaModeloRelatorioResumoCartoesViewModelObserveValue, null, null);
		IObservableValue<Object> cvModeloRelatorioSangriaObserveSingleSelection = ViewerProperties.singleSelection().observe(cvModeloRelatorioSangria);
		// The record property name differs from the widget's name; the bound value is a
		// TipoMovimentacoesSangriaSuprimento constant.
		IObservableValue<Object> parametroFechamentoCaixaModeloRelatorioSangriaViewModelObserveValue = PojoProperties.value("parametroFechamentoCaixa.tipoMovimentacoesRelatorioSangriaSuprimento").observe(viewModel);
		bindingContext.bindValue(cvModeloRelatorioSangriaObserveSingleSelection, parametroFechamentoCaixaModeloRelatorioSangriaViewModelObserveValue, null, null);
		IObservableValue<Object> cvModeloResumoVendasObserveSingleSelection = ViewerProperties.singleSelection().observe(cvModeloResumoVendas);
		IObservableValue<Object> parametroFechamentoCaixaModeloRelatorioVendasViewModelObserveValue = PojoProperties.value("parametroFechamentoCaixa.modeloRelatorioResumoVendas").observe(viewModel);
		bindingContext.bindValue(cvModeloResumoVendasObserveSingleSelection, parametroFechamentoCaixaModeloRelatorioVendasViewModelObserveValue, null, null);
		IObservableValue<Object> cvModeloResumoValesObserveSingleSelection = ViewerProperties.singleSelection().observe(cvModeloResumoVales);
		// Property path spelled with a lowercase "vales", as the record's accessor is named.
		IObservableValue<Object> parametroFechamentoCaixaModeloRelatorioResumoValesViewModelObserveValue = PojoProperties.value("parametroFechamentoCaixa.modeloRelatorioResumovales").observe(viewModel);
		bindingContext.bindValue(cvModeloResumoValesObserveSingleSelection, parametroFechamentoCaixaModeloRelatorioResumoValesViewModelObserveValue, null, null);
		// The spinner's selection is an Integer, bound to the record's margin property.
		IObservableValue<Integer> observeMargemEsquerdaComprovantePedidoTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(this.spnMargemLeftResumoVales);
		// Unlike the others, this observes the record object returned at this moment rather than a
		// path on the view model. If the view model later receives a different record, the spinner
		// stays tied to this one.
		IObservableValue<Object> margemEsquerdaComprovantePedidoHandlergetParametrosEmpresaObserveValue = PojoProperties.value("margemLeftResumoVales").observe(viewModel.getParametroFechamentoCaixa());
		bindingContext.bindValue(observeMargemEsquerdaComprovantePedidoTableObserveWidget, margemEsquerdaComprovantePedidoHandlergetParametrosEmpresaObserveValue, null, null);
		// Binds the grouped-summary check box, the last widget created in addComponents.
		IObservableValue<Boolean> observeSelectionbtnGerarRelatorioResumoAgrupadoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnGerarRelatorioResumoAgrupado);
		IObservableValue<Object> parametroFechamentoCaixagerarRelatorioAgrupadoViewModelObserveValuee = PojoProperties.value("parametroFechamentoCaixa.gerarRelatorioResumoAgrupado").observe(viewModel);
		bindingContext.bindValue(observeSelectionbtnGerarRelatorioResumoAgrupadoObserveWidget, parametroFechamentoCaixagerarRelatorioAgrupadoViewModelObserveValuee, null, null);
		return bindingContext;
	}
}
