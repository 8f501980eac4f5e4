/*
 * Eclipse editor for a brand (Marca) record. It builds an SWT form with a code field, a
 * description field, an all-companies checkbox and a collapsible read-only log section, then binds
 * each widget to the MarcaViewModel with JFace data binding. init stores the Marca from the editor
 * input, and addComponents reads that Marca, so init must run first. For a record without an id,
 * addComponents fills in defaults before the binding starts. Saving, deactivating and reactivating
 * all go through the view model, and the editor closes only when the returned status is OK.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.MarcaViewModel;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;
import br.com.velvonor.ecf.telas.editors.editorsInput.MarcaEditorInput;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class MarcaEditor extends VelvonorEditor {
	
	/**
	 * Replaced by a new context on each initDataBinding call; it holds every widget-to-model
	 * binding of the form.
	 */
	DataBindingContext bindingContext;
	public static final String ID = "br.com.velvonor.ecf.telas.editors.marcaEditor";
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Holds the Marca being edited; the code check, saving, deactivation, reactivation and the
	 * dirty flag of a saved record all go through it.
	 */
	private MarcaViewModel viewModel = new MarcaViewModel();
	private Text txtCodigo;
	private Text txtDescricao;
	private Text txtDataCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioCadastro;
	private Text txtUsuarioAlteracao;
	private Text txtEmpresa;
	private Button checkButtonTodasEmpresa;

	
	/**
	 * Cria um editor de Marca
	 */
	public MarcaEditor() {
		viewModel = new MarcaViewModel();
	}

	/**
	 * The cast requires a MarcaEditorInput; any other input type throws ClassCastException. The
	 * deactivate option is shown only for a record that has an id and is not already deactivated,
	 * so a new record (id null) never offers it.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		final MarcaEditorInput m = (MarcaEditorInput) input;
		viewModel.setMarca(m.getMarca());
		setShowDesativar(viewModel.getMarca().getId() != null && !viewModel.isDesativado());
		setSite(site);
		setInput(m);
	}

	@Override
	protected void setAsyncFocus() {
		// Guards against a call that comes before addComponents has created the field, or after
		// the widget has been disposed.
		if (txtDescricao != null && !txtDescricao.isDisposed()) {
			txtDescricao.setFocus();
		}
	}

	@Override
	public boolean isDirty() {
		// A saved record (id not null) takes its dirty state from the view model. A new record
		// counts as dirty once its description is non-null, even if it is an empty string, while
		// the code filled in automatically does not make it dirty.
		Marca marca = viewModel.getMarca();
		if (marca.getId() != null) {
			return viewModel.isDirty();
		}
		else if (marca.getDescricao() != null) {
			return true;
		}
		return false;
	}

	@Override
	protected void salvarRegistro() {
		// On a status other than OK the editor stays open with the user's edits, so they can be
		// corrected and saved again.
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "A marca foi salva com sucesso.");
			closeThisEditor();
		}
	}

	@Override
	protected void excluirDesativarRegistro() {
		if (viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso", "A marca foi desativada com sucesso.");
			closeThisEditor();
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// Routes the workbench save command through the same path as the editor's own save.
		salvarRegistro();
	}

	@Override
	protected void addComponents(Composite compositeTop) {
		// Two columns: right-aligned labels on the left and inputs on the right.
		compositeTop.setLayout(new GridLayout(2, false));

		setTitulo("Marca");
		setImagem(ResourceManager.getPluginImage("marca/tagMarca32.png"));

		Label lblCdigo = new Label(compositeTop, SWT.NONE);
		lblCdigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCdigo, true, true);
		lblCdigo.setText("C\u00f3digo");

		txtCodigo = new NumberTextField(compositeTop, SWT.BORDER);

		GridData gdtxtCodigo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdtxtCodigo.widthHint = 100;

		txtCodigo.setLayoutData(gdtxtCodigo);
		formToolkit.adapt(txtCodigo, true, true);

		// The binding pushes the text to marca.codigo on every Modify event, so by focus-lost time
		// the model already holds the typed code and the warning can quote it.
		txtCodigo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (viewModel.isCodigoCadastrado()) {
					MessageHelper.openWarning("C\u00f3digo [" + viewModel.getMarca().getCodigo() + "] j\u00e1 est\u00e1 cadastrado no sistema!"
							+ "\n\nDICA: Libera a visualiza\u00e7\u00e3o da marca j\u00e1 existente para todas as empresas!");

					// Marks a duplicate code in red; the else branch sets a different color, so
					// the red marking goes away once the code is accepted.
					txtCodigo.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
				} else {
					txtCodigo.setForeground(SWTResourceManager.getColor(-1));
				}
			}
		});

		Label lblDescrio = new Label(compositeTop, SWT.NONE);
		lblDescrio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescrio, true, true);
		lblDescrio.setText("Descri\u00e7\u00e3o");

		txtDescricao = new Text(compositeTop, SWT.BORDER);
		GridData gdtext1 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdtext1.widthHint = 350;
		txtDescricao.setLayoutData(gdtext1);
		formToolkit.adapt(txtDescricao, true, true);

		// Empty filler in the label column so the checkbox lines up under the inputs.
		new Label(compositeTop, SWT.NONE);

		checkButtonTodasEmpresa = new Button(compositeTop, SWT.CHECK);
		checkButtonTodasEmpresa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);

		// -- Log
		Section sctnLog = formToolkit.createSection(compositeTop, Section.TWISTIE | Section.TITLE_BAR);
		// Spans both columns of the top grid so the log section sits below the whole form.
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");

		Composite compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		sctnLog.setClient(compositeLog);
		// Four columns give two label/field pairs per row; the Empresa field spans three columns
		// to fill its row alone.
		compositeLog.setLayout(new GridLayout(4, false));

		Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
		lblDataCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");

		// The log fields are disabled; they only show what the bindings copy from the Marca's log.
		txtDataCadastro = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataCadastro.setEnabled(false);

		GridData gdtxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// Only the first date field gets a width hint; the other date field uses its default
		// width.
		gdtxtDataCadastro.widthHint = 66;
		txtDataCadastro.setLayoutData(gdtxtDataCadastro);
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

		
		// botão reativar
		addBotaoReativar(new Action() {
			@Override
			public void run() {
				// The editor closes only on an OK status; isDesativado, passed as the second
				// argument, decides whether the reactivate button is offered.
				if (viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Marca reativada com sucesso!");
					closeThisEditor();
				}
			}
		}, viewModel.isDesativado());

		// Defaults for a new record: todasEmpresas comes from the logged company's registration
		// parameters when they exist and is otherwise left unchanged, and the next code is
		// requested from the view model.
		if (viewModel.getMarca().getId() == null) {
			ParametroCadastro parametroCadastro = new ParametroCadastroService().findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());
			if (parametroCadastro != null) {
				viewModel.getMarca().setTodasEmpresas(parametroCadastro.getTodasEmpresasMarca());
			}
			viewModel.getMarca().setCodigo(viewModel.retornaProximoCodigo());
		}

		// Must come after the widgets exist and after the defaults are set, because each binding
		// copies the current model value into its widget when it is created.
		initDataBinding();
	}
	/**
	 * Each bindValue first copies the model value to the widget and then pushes widget edits back
	 * to the model. PojoProperties does not listen for model changes, so later model changes reach
	 * the widgets only if the bindings are rebuilt. Code and description are observed by path from
	 * the view model, while the other fields observe the Marca instance present when this runs.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtCodigoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigo);
		IObservableValue<Object> marcacodigomarcaServiceObserveValue = PojoProperties.value("marca.codigo").observe(viewModel);
		bindingContext.bindValue(observeTextTxtCodigoObserveWidget, marcacodigomarcaServiceObserveValue, null, null);
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> marcadescricaomarcaServiceObserveValue = PojoProperties.value("marca.descricao").observe(viewModel);
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, marcadescricaomarcaServiceObserveValue, null, null);
		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		// Selection of the checkbox maps to the Boolean todasEmpresas flag of the Marca, which is
		// set from the registration parameters for a new record.
		IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("todasEmpresas").observe(viewModel.getMarca());
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);
		IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataCadastro);
		IObservableValue<Object> logdataCadastromarcaServicegetmarcaObserveValue = PojoProperties.value("log.dataCadastro").observe(viewModel.getMarca());
		// The converters turn the date into text for display and turn edited text back into a
		// date.
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget, logdataCadastromarcaServicegetmarcaObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAlteracao);
		IObservableValue<Object> logdataAlteracaomarcaServicegetmarcaObserveValue = PojoProperties.value("log.dataAlteracao").observe(viewModel.getMarca());
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget, logdataAlteracaomarcaServicegetmarcaObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioCadastro);
		// Nested path: the user's name is read through log and usuarioCadastro, so only the name
		// appears in the field.
		IObservableValue<Object> logusuarioCadastromarcaServicegetmarcaObserveValue = PojoProperties.value("log.usuarioCadastro.nome").observe(viewModel.getMarca());
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget, logusuarioCadastromarcaServicegetmarcaObserveValue, null, null);
		IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioAlteracao);
		IObservableValue<Object> logusuarioAlteracaomarcaServicegetmarcaObserveValue = PojoProperties.value("log.usuarioAlteracao.nome").observe(viewModel.getMarca());
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget, logusuarioAlteracaomarcaServicegetmarcaObserveValue, null, null);
		IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmpresa);
		// No converters are passed, so the DataBindingContext's default conversion applies between
		// the empresa object and the text.
		IObservableValue<Object> empresamarcaServicegetmarcaObserveValue = PojoProperties.value("empresa").observe(viewModel.getMarca());
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, empresamarcaServicegetmarcaObserveValue, null, null);
		return bindingContext;
	}
}
