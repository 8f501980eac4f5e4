/*
 * Builds and runs an editor screen for budget parameters: a form with three titled sections whose
 * widgets are bound, through JFace data binding, to the properties of the parameter object held by
 * a view model. `init` takes that object from the editor input and puts it into a new view model.
 * `addComponents` then creates the widgets and ends by calling `initDataBindings`, which observes
 * whatever object `getParametroOrcamento` returns at that moment. So `init` must already have run,
 * or the widgets would edit the placeholder object created at field initialization. Saving
 * validates the bound object, asks the view model to persist it, notifies the user and closes the
 * editor.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroOrcamentoViewModel;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroOrcamentoEditorInput;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Editor part whose save action is always enabled and whose delete action is hidden; it never
 * reports unsaved changes.
 */
public class parametroOrcamentoEditor extends VelvonorEditor {

	/**
	 * Shared toolkit that gives every section, composite and widget below the same forms look; it
	 * is created with the default display as soon as the editor object is constructed.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtObservacao;
	/**
	 * Replaced in `init` before the widgets exist, so the bindings always target the parameter
	 * object carried by the editor input.
	 */
	private ParametroOrcamentoViewModel viewModel = new ParametroOrcamentoViewModel();
	private static Logger log = Logger.getLogger(parametroOrcamentoEditor.class);
	private Text txtTermo;
	private Button btnOcultarTermoComprovante;
	private Spinner spnDiasVencOrcamento;
	private Text txtNumInicialOrcamento;
	private Button btnVisualizarMargemOrcamento;
	private Button btnUsarOramentoDetalhado;
	private Button btnMostrarInformacoesProduto;
	private Button btnNotificarProdutoOrcadoAnteriormente;

	/**
	 * Identifier string for this editor type.
	 */
	public static final String ID = "br.com.velvonor.ecf.parametroOrcamentoEditor";

	public parametroOrcamentoEditor() {

	}

	/**
	 * Lays out the three sections in order (parameters, term, observation), creates every bound
	 * widget field, and binds them last, once none of those fields is null.
	 */
	@Override
	protected void addComponents(Composite compositeParametro) {
		setTitulo("Parâmetros orçamentos");
		compositeParametro.setLayout(new GridLayout(2, false));

		Section sctnParametros = formToolkit.createSection(compositeParametro, Section.TITLE_BAR);
		sctnParametros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnParametros);
		sctnParametros.setText("Parametros");

		Composite compositeParametros = formToolkit.createComposite(sctnParametros, SWT.NONE);
		formToolkit.paintBordersFor(compositeParametros);
		sctnParametros.setClient(compositeParametros);
		// Children fill this 12-column grid left to right, so the empty labels below exist only to
		// push the next widget into the intended cell.
		compositeParametros.setLayout(new GridLayout(12, false));

		Label lblQtdDiasVencOrcamento = new Label(compositeParametros, SWT.NONE);
		lblQtdDiasVencOrcamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblQtdDiasVencOrcamento.setText("Quantidade de dias para validade do orçamento");
		formToolkit.adapt(lblQtdDiasVencOrcamento, true, true);

		spnDiasVencOrcamento = new Spinner(compositeParametros, SWT.BORDER);
		// Above 30 days the user must confirm; otherwise the value is reset to 0
		spnDiasVencOrcamento.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Example: leaving the field at 45 asks the question, and answering anything but
				// yes puts the focus back and sets 0; leaving it at 30 asks nothing.
				if (spnDiasVencOrcamento.getSelection() > 30) {
					if (MessageHelper.openQuestionYesNo(
							"Período de sugestão informado excede os 30 dias, deseja realmente prosseguir ?") != IDialogConstants.YES_ID) {
						spnDiasVencOrcamento.setFocus();
						spnDiasVencOrcamento.setSelection(0);
					}
				}
			}
		});
		// With the range 0 to 999, any value from 31 to 999 needs confirmation when focus leaves
		// the field.
		spnDiasVencOrcamento.setMaximum(999);
		spnDiasVencOrcamento.setMinimum(0);
		formToolkit.adapt(spnDiasVencOrcamento);
		formToolkit.paintBordersFor(spnDiasVencOrcamento);

		// Empty filler cell in the 12-column grid.
		new Label(compositeParametros, SWT.NONE);

		Label lblNumeraoInicialOrcamento = new Label(compositeParametros, SWT.NONE);
		lblNumeraoInicialOrcamento.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumeraoInicialOrcamento, true, true);
		lblNumeraoInicialOrcamento.setText("Numeração inicial");

		txtNumInicialOrcamento = new Text(compositeParametros, SWT.BORDER);
		GridData gd_txtNumInicialOrcamento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// Fixed width hint of 106 pixels, because the cell does not grab extra horizontal space.
		gd_txtNumInicialOrcamento.widthHint = 106;
		txtNumInicialOrcamento.setLayoutData(gd_txtNumInicialOrcamento);
		formToolkit.adapt(txtNumInicialOrcamento, true, true);

		new Label(compositeParametros, SWT.NONE);

		btnVisualizarMargemOrcamento = new Button(compositeParametros, SWT.CHECK);
		formToolkit.adapt(btnVisualizarMargemOrcamento, true, true);
		btnVisualizarMargemOrcamento.setText("Visualizar margem de lucro dos produtos");
		new Label(compositeParametros, SWT.NONE);

		btnUsarOramentoDetalhado = new Button(compositeParametros, SWT.CHECK);
		formToolkit.adapt(btnUsarOramentoDetalhado, true, true);
		btnUsarOramentoDetalhado.setText("Utilizar orçamento detalhado");

		btnMostrarInformacoesProduto = new Button(compositeParametros, SWT.CHECK);
		btnMostrarInformacoesProduto.setText("Exibir informações adicionais dos produtos");
		formToolkit.adapt(btnMostrarInformacoesProduto, true, true);

		btnNotificarProdutoOrcadoAnteriormente = new Button(compositeParametros, SWT.CHECK);
		btnNotificarProdutoOrcadoAnteriormente.setText("Exibir notificação sobre produtos já utilizados anteriormente");
		formToolkit.adapt(btnNotificarProdutoOrcadoAnteriormente, true, true);

		Section sectionTermo = formToolkit.createSection(compositeParametro, Section.TITLE_BAR);
		sectionTermo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
		formToolkit.paintBordersFor(sectionTermo);
		sectionTermo.setText("Termo de orçamento");

		Composite composite = new Composite(sectionTermo, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sectionTermo.setClient(composite);
		composite.setLayout(new GridLayout(3, false));

		Label lblEu = new Label(composite, SWT.NONE);
		lblEu.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblEu.setToolTipText(
				"Prefixo da mensagem. O termo sempre iniciará com esta mensagem, acompanhada da mensagem informada ao lado.");
		// Shown only as a fixed italic prefix; the bound text field next to it holds the rest of
		// the term.
		lblEu.setText("Eu, <cliente>");
		lblEu.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		formToolkit.adapt(lblEu, true, true);

		// Bound to the `msg` property, and its Modify binding copies every keystroke into the
		// model.
		txtTermo = new Text(composite, SWT.BORDER);
		GridData gdTxtTermo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtTermo.widthHint = 431;
		txtTermo.setLayoutData(gdTxtTermo);

		// Bound to the `ocultarRodapeComprovante` property, not to a property named after the
		// button.
		btnOcultarTermoComprovante = new Button(composite, SWT.CHECK);
		formToolkit.adapt(btnOcultarTermoComprovante, true, true);
		btnOcultarTermoComprovante.setText("Ocultar termo no comprovante");

		Section sctnObservaoOs = formToolkit.createSection(compositeParametro, Section.TITLE_BAR);
		GridData gdSctnObservaoOs = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gdSctnObservaoOs.widthHint = 554;
		sctnObservaoOs.setLayoutData(gdSctnObservaoOs);
		formToolkit.paintBordersFor(sctnObservaoOs);
		sctnObservaoOs.setText("Observação Orçamento");

		Composite compositeObs = new Composite(sctnObservaoOs, SWT.NONE);
		formToolkit.adapt(compositeObs);
		formToolkit.paintBordersFor(compositeObs);
		sctnObservaoOs.setClient(compositeObs);
		compositeObs.setLayout(new GridLayout(1, false));
		// SWT.MULTI with SWT.WRAP.
		txtObservacao = new Text(compositeObs, SWT.BORDER | SWT.MULTI | SWT.WRAP);
		// The observation field fills and grabs both directions, so it takes up the remaining
		// space of the editor, starting from a height hint of 262 pixels.
		GridData gdTxtObservacao = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTxtObservacao.heightHint = 262;
		txtObservacao.setLayoutData(gdTxtObservacao);
		formToolkit.adapt(txtObservacao, true, true);

		// Must stay last in this method, since each binding observes a widget field assigned
		// above.
		initDataBindings();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The cast fails with a `ClassCastException` for any other input type, so only
		// `ParametroOrcamentoEditorInput` can open this editor.
		ParametroOrcamentoEditorInput ei = (ParametroOrcamentoEditorInput) input;
		viewModel = new ParametroOrcamentoViewModel();
		viewModel.setParametroOrcamento(ei.geParametroOrcamento());
		// Flags for the base class: delete is hidden and save is shown, which is why
		// `excluirDesativarRegistro` can stay empty.
		setShowExcluir(false);
		setShowSalvar(true);
		// An `IEditorPart` must record its site and input during `init`; without these calls
		// `getSite()` in `salvarRegistro` would have no shell to use.
		setSite(site);
		setInput(input);
	}

	@Override
	public boolean isDirty() {
		// Always false, so the workbench never marks this editor as having unsaved changes; the
		// only save path is the save action calling `salvarRegistro`.
		return false;
	}

	/**
	 * On a validation failure, the editor stays open and the message is shown. Any other exception
	 * is logged and reported to the user in an error dialog, and the editor also stays open. The success
	 * notice and closing happen only after salvar returns normally.
	 */
	@Override
	protected void salvarRegistro() {
		try {

			// Validation comes first and throws `ValidationException` on failure, so an invalid
			// object never reaches `salvar` and the editor stays open.
			validar(viewModel.getParametroOrcamento());
			viewModel.salvar();
			NotifierHelper.notifySuccess("Salvo com sucesso", "A parametrização foi salva com sucesso.");
			// Runs only after the notice is shown, so a failed save never closes the editor.
			closeThisEditor();
		} catch (ValidationException ex) {
			showValidationDialog(ex.getMessage());
		} catch (Exception e) {
			// Only the exception is logged; the dialog shows a fixed message without its details.
			log.error(e);
			MessageDialog.openError(getSite().getShell(), "Erro ao salvar",
					"Não foi possível salvar a parametrização.");
		}

	}

	/**
	 * Deliberately empty, since `init` hides the delete action.
	 */
	@Override
	protected void excluirDesativarRegistro() {

	}
	
	/**
	 * Makes eight two-way bindings, each pairing one widget with one named property of the current
	 * parameter object. Null strategies mean default update strategies, so on binding the widgets
	 * first take the model's values, and after that widget edits flow into the model.
	 * `PojoProperties` reads and writes the properties by name without listening for changes, so a
	 * model change made elsewhere does not refresh the widgets.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// The `SWT.Modify` event pushes every keystroke to the model rather than waiting for focus
		// loss.
		IObservableValue<String> observeTextTxtTermoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTermo);
		IObservableValue<Object> msgViewModelgetParametroOrcamentoObserveValue = PojoProperties
				.value("msg").observe(viewModel.getParametroOrcamento());
		bindingContext.bindValue(observeTextTxtTermoObserveWidget, msgViewModelgetParametroOrcamentoObserveValue, null,
				null);
		IObservableValue<String> observeTextTxtObservacaoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtObservacao);
		IObservableValue<Object> observacaoViewModelgetParametroOrcamentoObserveValue = PojoProperties
				.value("observacao").observe(viewModel.getParametroOrcamento());
		bindingContext.bindValue(observeTextTxtObservacaoObserveWidget,
				observacaoViewModelgetParametroOrcamentoObserveValue, null, null);
		IObservableValue<Boolean> btnOcultarTermoComprovanteObserveSelectionObserveWidget = WidgetProperties
				.selection().observe(btnOcultarTermoComprovante);
		IObservableValue<Object> ocultarTermoComprovanteHandlerObserveValue = PojoProperties
				.value("ocultarRodapeComprovante").observe(viewModel.getParametroOrcamento());
		bindingContext.bindValue(btnOcultarTermoComprovanteObserveSelectionObserveWidget,
				ocultarTermoComprovanteHandlerObserveValue, null, null);
		// Integer spinner selection bound to `diasVencimentoOrcamento`; the value kept after the
		// over-30 focus check is the one the model ends up holding.
		IObservableValue<Integer> observeSelectionspnDiasVencOrcamentoGroupObserveWidget = WidgetProperties
				.selection().observe(spnDiasVencOrcamento);
		IObservableValue<Object> diasVencimentoOrcamentoGroupVendaHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("diasVencimentoOrcamento").observe(viewModel.getParametroOrcamento());
		bindingContext.bindValue(observeSelectionspnDiasVencOrcamentoGroupObserveWidget,
				diasVencimentoOrcamentoGroupVendaHandlergetParametrosEmpresaObserveValue, null, null);
		// Text bound to `numInicialOrcamento`; the default strategy converts the string to that
		// property's type if it is not a String.
		IObservableValue<String> numeracaoInicialOrcamentoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtNumInicialOrcamento);
		IObservableValue<Object> preferenciasServicegetPreferenciaNumInicialOrcamentoObserveValue = PojoProperties
				.value("numInicialOrcamento").observe(viewModel.getParametroOrcamento());
		bindingContext.bindValue(numeracaoInicialOrcamentoObserveTextObserveWidget,
				preferenciasServicegetPreferenciaNumInicialOrcamentoObserveValue, null, null);
		// The four checkbox bindings below follow the same pattern: each selection state is bound
		// to one boolean-like property whose name differs from the button's field name.
		IObservableValue<Boolean> btnVisualizarMargemOrcamentoObserveSelectionObserveWidget = WidgetProperties
				.selection().observe(btnVisualizarMargemOrcamento);
		IObservableValue<Object> btnVisualizarMargemOrcamentoObserveValue = PojoProperties
				.value("mostrarMargemLucroOrcamento").observe(viewModel.getParametroOrcamento());
		bindingContext.bindValue(btnVisualizarMargemOrcamentoObserveSelectionObserveWidget,
				btnVisualizarMargemOrcamentoObserveValue, null, null);
		IObservableValue<Boolean> btnUtilizarOrcamentoDetalhadoObserveSelectionObserveWidget = WidgetProperties
				.selection().observe(btnUsarOramentoDetalhado);
		IObservableValue<Object> btnUtilizarOrcamentoDetalhadoObserveValue = PojoProperties
				.value("utilizarOrcamentoDetalhado").observe(viewModel.getParametroOrcamento());
		bindingContext.bindValue(btnUtilizarOrcamentoDetalhadoObserveSelectionObserveWidget,
				btnUtilizarOrcamentoDetalhadoObserveValue, null, null);
		IObservableValue<Boolean> btnMostrarInformacoesProdutoObserveSelectionObserveWidget = WidgetProperties
				.selection().observe(btnMostrarInformacoesProduto);
		IObservableValue<Object> btnMostrarInformacoesProdutoObserveValue = PojoProperties
				.value("mostrarInformacaoProduto").observe(viewModel.getParametroOrcamento());
		bindingContext.bindValue(btnMostrarInformacoesProdutoObserveSelectionObserveWidget,
				btnMostrarInformacoesProdutoObserveValue, null, null);
		IObservableValue<Boolean> btnNotificarProdutoOrcadoAnteriormenteObserveSelectionObserveWidget = WidgetProperties
				.selection().observe(btnNotificarProdutoOrcadoAnteriormente);
		IObservableValue<Object> btnNotificarProdutoOrcadoAnteriormenteObserveValue = PojoProperties
				.value("notificarProdutoOrcadoAnteriormente").observe(viewModel.getParametroOrcamento());
		bindingContext.bindValue(btnNotificarProdutoOrcadoAnteriormenteObserveSelectionObserveWidget,
				btnNotificarProdutoOrcadoAnteriormenteObserveValue, null, null);
		// The context is returned, but `addComponents` ignores it, and no reference to it is kept
		// by the editor.
		return bindingContext;
	}
}
