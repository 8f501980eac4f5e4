/*
 * Provides the editing screen for a product add-on record: it builds the form, keeps the widgets
 * in sync with the record held by the view model, and passes save, deactivate and reactivate
 * actions on to that view model. The record is fixed in init, before addComponents builds the
 * widgets, and addComponents ends by calling initDataBinding, so each binding observes that
 * record. The COM checkbox decides whether the value field can be edited. The read-only log fields
 * show audit data taken from nested properties of the record.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.AdicionalProdutoViewModel;
import br.com.velvonor.ecf.telas.editors.editorsInput.AdicionalProdutoEditorInput;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import java.math.BigDecimal;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 * The record being edited and the save, deactivate, reactivate and dirty logic all live in the
 * view model; this class only wires widgets and reports results.
 */
public class AdicionalProdutoEditor extends VelvonorEditor {
	
	/**
	 * Replaced with a new context on each initDataBinding call, so it refers to the most recently
	 * built set of bindings.
	 */
	protected DataBindingContext bindingContext;
	public static final String ID = "br.com.velvonor.ecf.telas.editors.AdicionalProdutoEditor";
	
	/**
	 * The toolkit is created with the default display when the editor object is built, and every
	 * widget is adapted with it for form styling.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private AdicionalProdutoViewModel viewModel = new AdicionalProdutoViewModel();
	private Button checkButtonTodasEmpresa;
	private MoneyTextField txtValor;
	private Text txtDescricao;
	private Text txtDataCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioCadastro;
	private Text txtUsuarioAlteracao;
	private Text txtEmpresa;
	private Text txtCodigo;
	private Button btnCom;
	private Button btnSem;

	public AdicionalProdutoEditor() {
		this.viewModel = new AdicionalProdutoViewModel();
	}
	
	/**
	 * Widgets are null before addComponents has run and disposed after the editor closes, so focus
	 * is set only when the description field exists and is still alive.
	 */
	@Override
	protected void setAsyncFocus() {
		if (txtDescricao != null && 
		   !txtDescricao.isDisposed()) {
			txtDescricao.setFocus();
		}
	}

	/**
	 * Any status that is not OK leaves the editor open with its data intact; only success shows
	 * the notification and closes the editor.
	 */
	@Override
	protected void salvarRegistro() {
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso",
					"O adicional de produto foi salvo com sucesso!");
			closeThisEditor();
		}
	}

	/**
	 * Same pattern as saving: the editor closes only when the view model reports an OK status.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		if (viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso",
					"O adicional de produto foi desativado com sucesso!");
			closeThisEditor();
		}
	}

	/**
	 * The grid has five columns, and each row is a right-aligned label followed by controls
	 * spanning the other four, so spans in a row must add up to five.
	 */
	@Override
	protected void addComponents(Composite compositeTop) {
		
		compositeTop.setLayout(new GridLayout(5, false));
		setTitulo("Adicional de produto");
		setImagem(ResourceManager.getPluginImage("adicionalProduto/adicionalProduto32.png"));
		
		Label lblCodigo = new Label(compositeTop, SWT.NONE);
		lblCodigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCodigo, true, true);
		lblCodigo.setText("C\u00f3digo");
		
		// Spans four columns but is held at a 180-pixel width hint, and input is capped at 20
		// characters.
		txtCodigo = new Text(compositeTop, SWT.BORDER);
		GridData gdTxtCodigo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		gdTxtCodigo.widthHint = 180;
		txtCodigo.setLayoutData(gdTxtCodigo);
		txtCodigo.setTextLimit(20);
		formToolkit.adapt(txtCodigo, true, true);
		
		Label lblDescricao = new Label(compositeTop, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescricao, true, true);
		lblDescricao.setText("Descri\u00e7\u00e3o");
		
		// Limited to 30 characters; this is the field setAsyncFocus targets.
		txtDescricao = new Text(compositeTop, SWT.BORDER);
		txtDescricao.setTextLimit(30);
		txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		formToolkit.adapt(txtDescricao, true, true);
		
		Label lblTipo = new Label(compositeTop, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipo, true, true);
		lblTipo.setText("Tipo");
		
		// Has no layout data, so it takes one cell, leaving three for the SEM checkbox to complete
		// the five-column row.
		btnCom = new Button(compositeTop, SWT.CHECK);
		btnCom.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Writes the flag straight to the record rather than through a binding, then
				// refreshes the value field, because whether that field is enabled depends on this
				// flag.
				viewModel.getAdicional().setAdiciona(btnCom.getSelection());
				verificarTipoAdicional();
			}
		});
		formToolkit.adapt(btnCom, true, true);
		btnCom.setText("COM");
		
		// COM and SEM are separate checkboxes, so both can be checked at once; only the COM flag
		// affects the value field.
		btnSem = new Button(compositeTop, SWT.CHECK);
		btnSem.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnSem.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getAdicional().setRemove(btnSem.getSelection());
				verificarTipoAdicional();
			}
		});
		formToolkit.adapt(btnSem, true, true);
		btnSem.setText("SEM");
		// Setting the selection from code fires no SelectionEvent in SWT, so this only mirrors the
		// stored flag without calling the listener.
		btnSem.setSelection(viewModel.getAdicional().isRemove());
		
		Label lblValor = new Label(compositeTop, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValor, true, true);
		lblValor.setText("Valor");
		
		txtValor = new MoneyTextField(compositeTop);
		txtValor.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1));
		// Applied after the layout data set just above, so this one takes effect: four columns
		// with a 60-pixel width hint.
		GridData gdTxtValor = new GridData(SWT.LEFT, SWT.CENTER, true, false, 4, 1);
		gdTxtValor.widthHint = 60;
		txtValor.setLayoutData(gdTxtValor);
		
		formToolkit.adapt(txtValor, true, true);
		// Each empty label fills one grid cell before the checkbox, which spans all five columns.
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);
		
		checkButtonTodasEmpresa = new Button(compositeTop, SWT.CHECK);
		checkButtonTodasEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		checkButtonTodasEmpresa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);
	
		// Starts collapsed; the twistie lets the user expand it to see audit details.
		Section sctnLog = formToolkit.createSection(compositeTop, Section.TITLE_BAR | Section.TWISTIE);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");
		sctnLog.setExpanded(false);

		Composite compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		sctnLog.setClient(compositeLog);
		// Four columns hold two label and field pairs per row; the company field spans three to
		// fill its row.
		compositeLog.setLayout(new GridLayout(4, false));
		
		Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
		lblDataCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");
		
		txtDataCadastro = new VelvonorFormattedDateText(compositeLog).getControl();
		// Every log field is disabled, so the user cannot edit audit data; it only shows values
		// bound from the record.
		txtDataCadastro.setEnabled(false);
		GridData gdTxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataCadastro.widthHint = 66;
		txtDataCadastro.setLayoutData(gdTxtDataCadastro);
		formToolkit.adapt(txtDataCadastro, true, true);

		Label lblUsurioCadastro = new Label(compositeLog, SWT.NONE);
		lblUsurioCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsurioCadastro, true, true);
		lblUsurioCadastro.setText("Usu\u00e1rio cadastro");
		
		txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioCadastro, true, true);
		
		Label lblDataAlterao = new Label(compositeLog, SWT.NONE);
		lblDataAlterao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataAlterao, true, true);
		lblDataAlterao.setText("Data altera\u00e7\u00e3o");

		txtDataAlteracao = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataAlteracao.setEnabled(false);
		txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtDataAlteracao, true, true);
		
		Label lblUsurioAlterao = new Label(compositeLog, SWT.NONE);
		lblUsurioAlterao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsurioAlterao, true, true);
		lblUsurioAlterao.setText("Usu\u00e1rio altera\u00e7\u00e3o");
		
		txtUsuarioAlteracao = new Text(compositeLog, SWT.BORDER);
		txtUsuarioAlteracao.setEnabled(false);
		txtUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioAlteracao, true, true);
		
		Label lblEmpresa = new Label(compositeLog, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");
		
		txtEmpresa = new Text(compositeLog, SWT.BORDER);
		txtEmpresa.setEnabled(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtEmpresa, true, true);
		
		// The action asks the view model to reactivate and closes the editor only on an OK status;
		// the second argument passes the record's deactivated state along with it.
		addBotaoReativar(new Action() {
			
			@Override
			public void run() {
				if (viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Adiconal de produto reativado com sucesso!");	
					closeThisEditor();
				}
			}
		}, viewModel.isDesativado());
		
		// Runs after all widgets exist, because verificarTipoAdicional touches txtValor. Setting
		// the selection from code fires no listener, so the check below is called directly.
		btnCom.setSelection(viewModel.getAdicional().isAdiciona());
		verificarTipoAdicional();
		initDataBinding();
	}

	/**
	 * Called at startup and on every COM or SEM click. Example: clearing COM sets adiciona to
	 * false, disables txtValor and sets valor to BigDecimal.ZERO. The rebinding that follows
	 * copies model values to the widgets again, so the field then shows zero instead of the old
	 * amount.
	 */
	private void verificarTipoAdicional() {
		txtValor.setEnabled(viewModel.getAdicional().isAdiciona());
		if (!viewModel.getAdicional().isAdiciona())
			viewModel.getAdicional().setValor(BigDecimal.ZERO);
		initDataBinding();	
	}

	/**
	 * The input must be an AdicionalProdutoEditorInput, or the cast throws ClassCastException. The
	 * record is set here, before addComponents, so the widgets and bindings are built against it.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		final AdicionalProdutoEditorInput apei = (AdicionalProdutoEditorInput) input;
		viewModel.setAdicional(apei.getAdicionalProduto());
		// The deactivate option is offered only for a record that already has an id, meaning it is
		// stored, and is not already deactivated; a new record has a null id, so it cannot be
		// deactivated.
		setShowDesativar(viewModel.getAdicional().getId() != null && !viewModel.isDesativado());
		setSite(site);
		setInput(input);
	}
	
	@Override
	public boolean isDirty() {
		// Dirty state comes from the view model, not from widget changes, so the editor's save
		// prompt follows the model's own tracking.
		return viewModel.isDirty();
	}
	
	/**
	 * Each call builds a new context bound to the current record. By default, binding copies model
	 * values into the widgets first, and then editable fields push user changes back.
	 */
	protected DataBindingContext initDataBinding() {
			
		bindingContext = new DataBindingContext();
		// SWT.Modify makes the binding update the record on every keystroke, not only when focus
		// leaves the field.
		IObservableValue<String> observeTextTxtIdObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigo);
		IObservableValue<Object> idServicegetAdicionalObserveValue = PojoProperties.value("codigo").observe(viewModel.getAdicional());
		bindingContext.bindValue(observeTextTxtIdObserveWidget, idServicegetAdicionalObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> descricaoServicegetAdicionalObserveValue = PojoProperties.value("descricao").observe(viewModel.getAdicional());
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoServicegetAdicionalObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtValorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValor);
		IObservableValue<Object> valorServicegetAdicionalObserveValue = PojoProperties.value("valor").observe(viewModel.getAdicional());
		// Converters turn the typed text into a BigDecimal and back, so the money field and the
		// record's valor property can hold different types.
		bindingContext.bindValue(observeTextTxtValorObserveWidget, valorServicegetAdicionalObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter()); 
		
		// The checkbox state binds straight to the record's boolean property, and needs no
		// converter.
		IObservableValue<Boolean> observeTextCheckButtonTodasEmpresaObserveWidget = WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		IObservableValue<Object> todasEmpresasServicegetAdicionalObserveValue = PojoProperties.value("todasEmpresas").observe(viewModel.getAdicional());
		bindingContext.bindValue(observeTextCheckButtonTodasEmpresaObserveWidget, todasEmpresasServicegetAdicionalObserveValue, null, null);
		
		// SWT.NONE observes the text without a modify listener. That is enough for these disabled
		// fields, which only display model values.
		IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtDataCadastro);
		// The dotted path reads the nested log object of the record, so the date comes from that
		// object's own property.
		IObservableValue<Object> logdataCadastroDepartamentoServicegetDepartamentoObserveValue = PojoProperties.value("log.dataCadastro").observe(viewModel.getAdicional());
		// Date converters format the stored date as text for display and parse text back into a
		// date in the other direction.
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget, logdataCadastroDepartamentoServicegetDepartamentoObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		
		IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtDataAlteracao);
		IObservableValue<Object> logdataAlteracaoDepartamentoServicegetDepartamentoObserveValue = PojoProperties.value("log.dataAlteracao").observe(viewModel.getAdicional());
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget, logdataAlteracaoDepartamentoServicegetDepartamentoObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		
		IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUsuarioCadastro);
		// The path goes two levels deep, to the name of the user who created the record, so only
		// the name text is shown.
		IObservableValue<Object> logusuarioCadastroDepartamentoServicegetDepartamentoObserveValue = PojoProperties.value("log.usuarioCadastro.nome").observe(viewModel.getAdicional());
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget, logusuarioCadastroDepartamentoServicegetDepartamentoObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUsuarioAlteracao);
		IObservableValue<Object> logusuarioAlteracaoDepartamentoServicegetDepartamentoObserveValue = PojoProperties.value("log.usuarioAlteracao.nome").observe(viewModel.getAdicional());
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget, logusuarioAlteracaoDepartamentoServicegetDepartamentoObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEmpresa);
		// Bound with no converter, so the field shows whatever text conversion the binding applies
		// to the company object.
		IObservableValue<Object> empresaDepartamentoServicegetDepartamentoObserveValue = PojoProperties.value("empresa").observe(viewModel.getAdicional());
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, empresaDepartamentoServicegetDepartamentoObserveValue, null, null);

		// Returned as well as stored in the field; the calls in this class use only the stored
		// field.
		return bindingContext;
	}
}
