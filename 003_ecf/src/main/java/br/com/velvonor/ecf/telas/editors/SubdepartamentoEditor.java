/*
 * Eclipse editor for creating and editing one subdepartment record. init puts the record from the
 * editor input into the view model. addComponents builds the form, gives a new record its next
 * code and its all-companies flag, then calls initDataBinding to tie the widgets to the record's
 * properties. Save, deactivate and reactivate all go through the view model, and the editor closes
 * only when that call returns an OK status. The bindings observe the record object held at binding
 * time, so defaults must be set before initDataBinding runs.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.SubdepartamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.editors.editorsInput.SubdepartamentoEditorInput;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Editor form for a Subdepartamento; the parent class drives the lifecycle and calls the
 * overridden hooks below.
 */
public class SubdepartamentoEditor extends VelvonorEditor {
	/**
	 * Holds every binding made in initDataBinding; each call replaces it with a new context.
	 */
	DataBindingContext bindingContext;
	public static final String ID = "br.com.velvonor.ecf.telas.editors.SubdepartamentoEditor";
	/**
	 * Created on the default display and used to give every control on the form the same look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Sole holder of the edited record; listeners, buttons and bindings all reach it through
	 * viewModel.getSubdepartamento().
	 */
	private SubdepartamentoViewModel viewModel = new SubdepartamentoViewModel();
	private Text txtCodigo;
	private Text txtDescricao;
	private Text txtDataCadastro;
	private Text txtUsuarioCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioAlteracao;
	private Text txtEmpresa;
	private Button checkButtonTodasEmpresa;
	private Text txtDepartamento;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Any other input type fails here with a ClassCastException before the site is set.
		SubdepartamentoEditorInput s = (SubdepartamentoEditorInput) input;
		viewModel.setSubdepartamento(s.getSubdepartamento());
		// The deactivate action is shown only for a stored record (non-null id) that is not
		// already deactivated; a new record has a null id, so it never shows the action.
		setShowDesativar((viewModel.getSubdepartamento().getId() != null) && (!viewModel.isDesativado()));
		setSite(site);
		setInput(s);
	}

	@Override
	protected void setAsyncFocus() {
		// Focus may be requested when the controls are not yet created or are already disposed, so
		// both cases are skipped.
		if ((txtDescricao != null) && (!txtDescricao.isDisposed())) {
			txtDescricao.setFocus();
		}
	}

	@Override
	public boolean isDirty() {
		Subdepartamento subdepartamento = viewModel.getSubdepartamento();
		// A stored record lets the view model decide whether anything changed.
		if (subdepartamento.getId() != null) {
			return viewModel.isDirty();
		}
		else {
			// A new record counts as dirty only once descricao is non-null. A new record left
			// untouched is clean even though its code was filled in by addComponents.
			if (subdepartamento.getDescricao() != null) {
				return true;
			}
			return false;
		}
	}

	@Override
	protected void salvarRegistro() {
		// On a failed save the editor stays open and keeps what the user typed.
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O subdepartamento foi salvo com sucesso.");
			this.closeThisEditor();
		}
	}

	@Override
	protected void excluirDesativarRegistro() {
		// As with saving, the editor closes only when the view model reports OK.
		if (viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso", "O Subdepartamento foi desativado com sucesso.");
			this.closeThisEditor();
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// The progress monitor is not used; saving runs the same path as the save action.
		salvarRegistro();
	}

	@Override
	protected void addComponents(Composite compositeTop) {
		// Four columns per row: label, field, then two cells for buttons or blank filler labels.
		compositeTop.setLayout(new GridLayout(4, false));

		setTitulo("Subdepartamento");
		setImagem(ResourceManager.getPluginImage("subdepartamento/Subdepartamento32.png")); //$NON-NLS-1$

		Label lblCdigo = new Label(compositeTop, SWT.NONE);
		lblCdigo.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCdigo, true, true);
		lblCdigo.setText("Código");
		txtCodigo = new NumberTextField(compositeTop, SWT.BORDER);
		GridData gdtxtCodigo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtCodigo.widthHint = 100;
		txtCodigo.setLayoutData(gdtxtCodigo);
		formToolkit.adapt(txtCodigo, true, true);
		// On leaving the code field, the code is checked against stored records. The model's code
		// is read rather than the widget's text; the binding updates it on every Modify.
		txtCodigo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				List<Subdepartamento> findByCodigo = viewModel.findByCodigo(viewModel.getSubdepartamento()
				        .getCodigo());
				if (!findByCodigo.isEmpty()) {
					boolean codigoRepetido = false;
					for (Subdepartamento subdepartamento : findByCodigo) {
						// A match counts as a duplicate when its id differs from the edited
						// record's id. For a new record the id is null, so every match is a
						// duplicate. For example, if code 5 belongs to id 12, editing id 12 gives
						// no warning, but a new record with code 5 does.
						if (!subdepartamento.getId().equals(viewModel.getSubdepartamento().getId())) {
							codigoRepetido = true;
						}
					}
					if (codigoRepetido) {
						MessageHelper.openWarning("Código ["
						        + viewModel.getSubdepartamento().getCodigo()
						        + "] já está cadastrado no sistema!"
						        + "\n\n"
						        + "DICA: Libera a visualização do subdepartamento já existente para todas as empresas!");
						// Red text marks the duplicate, and the early return keeps it red.
						txtCodigo.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
						return;
					}
				}
				// Reached when there is no duplicate, so a red mark from an earlier check is
				// replaced.
				txtCodigo.setForeground(SWTResourceManager.getColor(-1));
			}
		});

		// Two blank labels fill the last two columns so that Descrição starts a new row.
		new Label(compositeTop, SWT.NONE);

		new Label(compositeTop, SWT.NONE);

		Label lblDescrio = new Label(compositeTop, SWT.NONE);
		lblDescrio.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescrio, true, true);
		lblDescrio.setText("Descrição");
		txtDescricao = new Text(compositeTop, SWT.BORDER);
		GridData gdtext1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtext1.widthHint = 350;
		txtDescricao.setLayoutData(gdtext1);
		formToolkit.adapt(txtDescricao, true, true);

		new Label(compositeTop, SWT.NONE);

		new Label(compositeTop, SWT.NONE);

		Label lblDepartamento = new Label(compositeTop, SWT.NONE);
		lblDepartamento.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDepartamento, true, true);
		lblDepartamento.setText("Departamento");
		txtDepartamento = new Text(compositeTop, SWT.BORDER);
		GridData gdTxtDepartamento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDepartamento.widthHint = 350;
		// The department is never typed in. It is set only by the select and clear buttons and is
		// not bound, so those handlers update this text themselves.
		txtDepartamento.setEnabled(false);
		txtDepartamento.setLayoutData(gdTxtDepartamento);
		formToolkit.adapt(txtDepartamento, true, true);
		// Shows the current department's display name, or an empty string when there is none.
		txtDepartamento.setText(viewModel.getSubdepartamento().getDepartamento() == null ? "" : viewModel
		        .getSubdepartamento()
		        .getDepartamento()
		        .getNomeExibicao());

		Button btnSelecionarDepartamento = new Button(compositeTop, SWT.NONE);
		btnSelecionarDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarDepartamento();
			}
		});
		btnSelecionarDepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarDepartamento, true, true);

		Button btnLimparDepartamento = new Button(compositeTop, SWT.NONE);
		btnLimparDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears both the model and the text, because no binding links the two.
				viewModel.getSubdepartamento().setDepartamento(null);
				txtDepartamento.setText("");
			}
		});
		btnLimparDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparDepartamento, true, true);

		// Blank label in the first column so the checkbox lines up under the fields; the checkbox
		// then spans the other three columns.
		new Label(compositeTop, SWT.NONE);
		checkButtonTodasEmpresa = new Button(compositeTop, SWT.CHECK);
		checkButtonTodasEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		checkButtonTodasEmpresa.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png")); //$NON-NLS-1$
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);

		// Collapsible "Log" section across all four columns, holding the read-only audit fields.
		Section sctnLog = formToolkit.createSection(compositeTop, Section.TWISTIE | Section.TITLE_BAR);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");

		Composite compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		sctnLog.setClient(compositeLog);
		compositeLog.setLayout(new GridLayout(4, false));

		Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
		lblDataCadastro.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");
		// The date controls come from the formatted date widget. They are disabled because their
		// values only come from the record's log.
		txtDataCadastro = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataCadastro.setEnabled(false);
		GridData gdtxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtDataCadastro.widthHint = 66;
		txtDataCadastro.setLayoutData(gdtxtDataCadastro);
		formToolkit.adapt(txtDataCadastro, true, true);

		Label lblUsurioCadastro = new Label(compositeLog, SWT.NONE);
		lblUsurioCadastro.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsurioCadastro, true, true);
		lblUsurioCadastro.setText("Usuário cadastro");
		txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioCadastro, true, true);

		Label lblDataAlterao = new Label(compositeLog, SWT.NONE);
		lblDataAlterao.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataAlterao, true, true);
		lblDataAlterao.setText("Data alteração");
		txtDataAlteracao = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataAlteracao.setEnabled(false);
		txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtDataAlteracao, true, true);

		Label lblUsurioAlterao = new Label(compositeLog, SWT.NONE);
		lblUsurioAlterao.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsurioAlterao, true, true);
		lblUsurioAlterao.setText("Usuário alteração");
		txtUsuarioAlteracao = new Text(compositeLog, SWT.BORDER);
		txtUsuarioAlteracao.setEnabled(false);
		txtUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioAlteracao, true, true);

		// The company field spans three columns to fill the row after its label.
		Label lblEmpresa = new Label(compositeLog, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");
		txtEmpresa = new Text(compositeLog, SWT.BORDER);
		txtEmpresa.setEnabled(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtEmpresa, true, true);

		// Reactivate action, offered according to viewModel.isDesativado(). On OK it shows a
		// confirmation and closes the editor.
		addBotaoReativar(new Action() {
			@Override
			public void run() {
				if (viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Subdepartamento reativado com sucesso!");
					closeThisEditor();
				}
			}
		}, viewModel.isDesativado());

		// Defaults for a new record only. The all-companies flag is copied from the logged-in
		// company's registration parameters when there are any, and the code is taken from the
		// view model's next-code lookup. Both are set before initDataBinding so the first
		// model-to-widget sync shows them.
		if (viewModel.getSubdepartamento().getId() == null) {
			ParametroCadastro parametroCadastro =
			        new ParametroCadastroService().findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());
			if (parametroCadastro != null) {
				viewModel.getSubdepartamento().setTodasEmpresas(parametroCadastro.getTodasEmpresasSubdepartamento());
			}
			viewModel.getSubdepartamento().setCodigo(viewModel.retonaProximoCodigo());
		}

		initDataBinding();
	}

	/**
	 * Opens the department picker. A null result, such as a cancelled dialog, leaves the model and
	 * the text unchanged.
	 */
	public void selecionarDepartamento() {
		Departamento departamento = DialogHelper.openDepartamentoSelectionDialog();
		if (departamento != null) {
			viewModel.getSubdepartamento().setDepartamento(departamento);
			txtDepartamento.setText(departamento.getNomeExibicao());
		}
	}

	/**
	 * Binds each widget to a property of the record held right now. Text widgets report on every
	 * Modify, so the model follows each keystroke. Paths such as "log.dataCadastro" read nested
	 * properties of the record's log. Passing null strategies keeps the default two-way update.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		// The code field is bound to "codigo" with no explicit converter, so any conversion is
		// left to the binding framework's defaults.
		IObservableValue<String> observeTextTxtCodigoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigo);
		IObservableValue<Object> codigoviewModelgetSubdepartamentoObserveValue =
		        PojoProperties.value("codigo").observe(viewModel.getSubdepartamento());
		bindingContext.bindValue(observeTextTxtCodigoObserveWidget, codigoviewModelgetSubdepartamentoObserveValue, null,
		        null);
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> descricaoviewModelgetSubdepartamentoObserveValue =
		        PojoProperties.value("descricao").observe(viewModel.getSubdepartamento());
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoviewModelgetSubdepartamentoObserveValue,
		        null, null);
		IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataCadastro);
		IObservableValue<Object> logdataCadastroviewModelgetSubdepartamentoObserveValue =
		        PojoProperties.value("log.dataCadastro").observe(viewModel.getSubdepartamento());
		// Dates pass through converters: text to Date when going to the model, Date to text when
		// going to the widget.
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget,
		        logdataCadastroviewModelgetSubdepartamentoObserveValue,
		        DataBindHelper.stringToDateConverter(),
		        DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAlteracao);
		IObservableValue<Object> logdataAlteracaoviewModelgetSubdepartamentoObserveValue =
		        PojoProperties.value("log.dataAlteracao").observe(viewModel.getSubdepartamento());
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget,
		        logdataAlteracaoviewModelgetSubdepartamentoObserveValue,
		        DataBindHelper.stringToDateConverter(),
		        DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget =
		        WidgetProperties.text(SWT.Modify).observe(txtUsuarioCadastro);
		IObservableValue<Object> logusuarioCadastroviewModelgetSubdepartamentoObserveValue =
		        PojoProperties.value("log.usuarioCadastro").observe(viewModel.getSubdepartamento());
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget,
		        logusuarioCadastroviewModelgetSubdepartamentoObserveValue,
		        null,
		        null);
		IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget =
		        WidgetProperties.text(SWT.Modify).observe(txtUsuarioAlteracao);
		IObservableValue<Object> logusuarioAlteracaoviewModelgetSubdepartamentoObserveValue =
		        PojoProperties.value("log.usuarioAlteracao").observe(viewModel.getSubdepartamento());
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget,
		        logusuarioAlteracaoviewModelgetSubdepartamentoObserveValue,
		        null,
		        null);
		// The company text is bound straight to the "empresa" property with no converter.
		IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmpresa);
		IObservableValue<Object> empresaviewModelgetSubdepartamentoObserveValue =
		        PojoProperties.value("empresa").observe(viewModel.getSubdepartamento());
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, empresaviewModelgetSubdepartamentoObserveValue,
		        null, null);
		// The checkbox's selected state is bound to the boolean "todasEmpresas", which may already
		// hold the default set for new records.
		IObservableValue<Boolean> observeSelectionCheckButtonTodasEmpresaObserveWidget =
		        WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		IObservableValue<Object> todasEmpresasviewModelgetSubdepartamentoObserveValue =
		        PojoProperties.value("todasEmpresas").observe(viewModel.getSubdepartamento());
		bindingContext.bindValue(observeSelectionCheckButtonTodasEmpresaObserveWidget,
		        todasEmpresasviewModelgetSubdepartamentoObserveValue,
		        null,
		        null);
		// The context is both stored in the field and returned to the caller.
		return bindingContext;
	}

}
