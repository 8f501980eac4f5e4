/*
 * An Eclipse editor form for creating, editing, deactivating and reactivating one Origem record.
 * init takes the Origem from the editor input and places it in an OrigemViewModel. addComponents
 * builds the SWT form, fills defaults when the record is new, and then calls initDataBinding,
 * which links each widget to the view model or the Origem. Save, deactivate and reactivate all go
 * through the view model, and the editor closes only when the returned status is OK. addComponents
 * reads the Origem that init stored, so init must run first.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrigemViewModel;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrigemEditorInput;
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
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Editor para cuidar das origens do cadastro
 *
 */
public class OrigemEditor extends VelvonorEditor {
	/**
	 * Replaced on every initDataBinding call; it holds the widget-to-model bindings created there.
	 */
	DataBindingContext bindingContext;	
	public static final String ID = "br.com.velvonor.ecf.telas.editors.origemEditor";	
	/**
	 * Gives every label, field and section the forms look; it is built from the default display
	 * when the editor object is created.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	/**
	 * Holds the Origem being edited and backs the save, deactivate, reactivate, duplicate-code and
	 * next-code operations.
	 */
	private OrigemViewModel viewModel = new OrigemViewModel();
	
	/**
	 * The widgets stay null until addComponents creates them, and initDataBinding must not run
	 * before that.
	 */
	private Text txtCodigo;
	private Text txtDescricao;
	private Text txtDataCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioCadastro;
	private Text txtUsuarioAlteracao;
	private Text txtEmpresa;
	private Button checkButtonTodasEmpresa;

	public OrigemEditor() {
		this.viewModel = new OrigemViewModel();
	}

	/* (não-Javadoc)
	 * @see br.com.velvonor.ecf.telas.editors.VelvonorEditor#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {		
		// The input must be an OrigemEditorInput, otherwise the cast throws ClassCastException
		// before the site is set.
		OrigemEditorInput origemEditorInput = (OrigemEditorInput) input;
		viewModel.setOrigem(origemEditorInput.getOrigem());
		// The deactivate option appears only for a stored record that is still active. A new
		// record (id null) or an already deactivated one does not get it.
		setShowDesativar(viewModel.getOrigem().getId() != null && !viewModel.isDesativado());
		// EditorPart requires the site and input to be set during init.
		setSite(site);
		setInput(input);
	}
	
	/* (não-Javadoc)
	 * @see br.com.velvonor.ecf.telas.editors.VelvonorEditor#setAsyncFocus()
	 */
	@Override
	protected void setAsyncFocus() {
		// Focus is set asynchronously, so the field may not exist yet or may already be disposed
		// by then; both cases are skipped.
		if (this.txtDescricao != null && !this.txtDescricao.isDisposed())
			this.txtDescricao.setFocus();
	}
	
	/* (não-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#isDirty()
	 */
	public boolean isDirty() {
		// A stored record (non-null id) defers to the view model's own dirty tracking. A new
		// record counts as dirty only once its description is non-null.
		Origem orig = this.viewModel.getOrigem();
		if (orig.getId() != null) {
			return this.viewModel.isDirty();
		} else {
			if (orig.getDescricao() != null) {
				// Because of the SWT.Modify binding, typing "A" in the description field sets
				// descricao to "A", and from then on the new record is dirty.
				return true; //verifica se o usuario esta digitando uma descricao.
			}
		}
		return false;
	}

	/* (não-Javadoc)
	 * @see br.com.velvonor.ecf.telas.editors.VelvonorEditor#salvarRegistro()
	 */
	@Override
	protected void salvarRegistro() {
		// If the status is not OK, the editor stays open and keeps what the user entered.
		if (this.viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "A origem foi salva com sucesso.");
			closeThisEditor();
		}
	}	
	
	/* (não-Javadoc)
	 * @see br.com.velvonor.ecf.telas.editors.VelvonorEditor#excluirDesativarRegistro()
	 */
	@Override
	protected void excluirDesativarRegistro() {
		// The editor closes only after a successful deactivation; otherwise the form stays as it
		// was.
		if (this.viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso", "A origem foi desativada com sucesso.");
			closeThisEditor();
		}
	}
	
	/* (não-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		// The progress monitor is ignored; the save action and the editor's save both use
		// salvarRegistro.
		salvarRegistro();
	}

	/* (não-Javadoc)
	 * @see br.com.velvonor.ecf.telas.editors.VelvonorEditor#addComponents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void addComponents(final Composite compositeTop) {
		// Two columns: column 1 holds right-aligned labels and column 2 holds the fields.
		compositeTop.setLayout(new GridLayout(2, false));

		this.setTitulo("Origem");
		this.setImagem(ResourceManager.getPluginImage("contaPagarReceber/financeiroContas16.png"));
		
		final Label lblCdigo = new Label(compositeTop, SWT.NONE);
		lblCdigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCdigo, true, true);
		lblCdigo.setText("Código");

		txtCodigo = new NumberTextField(compositeTop, SWT.BORDER);
		GridData gdtxtCodigo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdtxtCodigo.widthHint = 100;
		txtCodigo.setLayoutData(gdtxtCodigo);
		formToolkit.adapt(txtCodigo, true, true);
		// When focus leaves the code field, the view model checks whether the code is already
		// registered. If it is, a warning names the code and the text turns red; otherwise the
		// foreground is set to SWTResourceManager.getColor(-1).
		txtCodigo.addFocusListener(new FocusAdapter() {				
			@Override
			public void focusLost(FocusEvent e) {
				if (viewModel.isCodigoCadastrado()) {
					MessageHelper.openWarning("Código ["+  viewModel.getOrigem().getCodigo()+"] já está cadastrado no sistema!\n\n"
							+ "DICA: Libera a visualização da origem já existente para todas as empresas!");
					txtCodigo.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
				} else {
					txtCodigo.setForeground(SWTResourceManager.getColor(-1));
				}
			}
		});
		
		final Label lblDescrio = new Label(compositeTop, SWT.NONE);
		lblDescrio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescrio, true, true);
		lblDescrio.setText("Descrição");

		txtDescricao = new Text(compositeTop, SWT.BORDER);
		GridData gdtext1 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdtext1.widthHint = 350;
		txtDescricao.setLayoutData(gdtext1);
		formToolkit.adapt(txtDescricao, true, true);		
		
		// An empty label fills column 1, which places the checkbox in column 2 under the
		// description field.
		new Label(compositeTop, SWT.NONE);

		checkButtonTodasEmpresa = new Button(compositeTop, SWT.CHECK);
		checkButtonTodasEmpresa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		checkButtonTodasEmpresa
				.setText("Visualizar em todas as empresas cadastradas.");
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);
		
		// A collapsible Log section that spans both columns and holds the audit fields.
		Section sctnLog = this.formToolkit.createSection(compositeTop, ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		this.formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");
		
		Composite compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
		this.formToolkit.paintBordersFor(compositeLog);
		sctnLog.setClient(compositeLog);
		// Four columns give two label/field pairs per row. Empresa spans three columns so that its
		// field takes the rest of its row.
		compositeLog.setLayout(new GridLayout(4, false));
		
		final Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
		lblDataCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");

		VelvonorFormattedDateText formattedTextDataCadastro = new VelvonorFormattedDateText(compositeLog);
		txtDataCadastro = formattedTextDataCadastro.getControl();
		// The log fields are disabled; they only show values that the binding pulls from the
		// Origem's log.
		txtDataCadastro.setEnabled(false);
		GridData gdtxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtDataCadastro.widthHint = 66;
		txtDataCadastro.setLayoutData(gdtxtDataCadastro);
		formToolkit.adapt(txtDataCadastro, true, true);
		
		final Label lblUsurioCadastro = new Label(compositeLog, SWT.NONE);
		lblUsurioCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsurioCadastro, true, true);
		lblUsurioCadastro.setText("Usuário cadastro");

		txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioCadastro, true, true);
		
		final Label lblDataAlterao = new Label(compositeLog, SWT.NONE);
		lblDataAlterao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataAlterao, true, true);
		lblDataAlterao.setText("Data alteração");

		VelvonorFormattedDateText formattedTextDataAlteracao = new VelvonorFormattedDateText(compositeLog);
		txtDataAlteracao = formattedTextDataAlteracao.getControl();
		txtDataAlteracao.setEnabled(false);
		txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtDataAlteracao, true, true);
		
		final Label lblUsurioAlterao = new Label(compositeLog, SWT.NONE);
		lblUsurioAlterao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsurioAlterao, true, true);
		lblUsurioAlterao.setText("Usuário alteração");

		txtUsuarioAlteracao = new Text(compositeLog, SWT.BORDER);
		txtUsuarioAlteracao.setEnabled(false);
		txtUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioAlteracao, true, true);
		
		final Label lblEmpresa = new Label(compositeLog, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");

		txtEmpresa = new Text(compositeLog, SWT.BORDER);
		txtEmpresa.setEnabled(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtEmpresa, true, true);
		
		// The reactivate action is registered together with the record's current deactivated flag.
		// It closes the editor only when reactivation returns OK.
		addBotaoReativar(new Action() {
			@Override
			public void run() {
				if (viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Origem reativada com sucesso!");
					closeThisEditor();
				}
			}
		}, this.viewModel.isDesativado());			
	
		// These defaults are set only for a new record (id null). The "all companies" flag comes
		// from the logged company's registration parameters when they exist, and the code becomes
		// the view model's next code. Both are set before initDataBinding so that the first
		// model-to-widget sync shows them.
		if (viewModel.getOrigem().getId() == null) {
			final ParametroCadastro parametroCadastro = new ParametroCadastroService().findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());	
			if (parametroCadastro != null) {
				viewModel.getOrigem().setTodasEmpresas(parametroCadastro.getTodasEmpresasOrigem());
			}
			viewModel.getOrigem().setCodigo(viewModel.retornaProximoCodigo());
		}

		initDataBinding();
	}

	/* (não-Javadoc)
	 * @see br.com.velvonor.ecf.telas.editors.VelvonorEditor#initDataBinding()
	 */
	protected DataBindingContext initDataBinding() {
		// A new context is created on every call, and bindings from an earlier context are not
		// reused.
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtCodigoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigo);
		// Code and description are observed through the "origem." path on the view model. The
		// other properties are observed on the Origem instance returned by getOrigem() when
		// binding takes place.
		IObservableValue<Object> origemCodigoServiceObserveValue = PojoProperties.value("origem.codigo").observe(
				viewModel);
		bindingContext.bindValue(observeTextTxtCodigoObserveWidget,
				origemCodigoServiceObserveValue, null, null);
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> origemDescricaoServiceObserveValue = PojoProperties.value("origem.descricao").observe(
				viewModel);
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget,
				origemDescricaoServiceObserveValue, null, null);
		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		// The checkbox selection is tied to the Origem's todasEmpresas flag in both directions.
		IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("todasEmpresas").observe(viewModel.getOrigem());
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);
		IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataCadastro);
		IObservableValue<Object> logdataCadastroServicegetOrigemObserveValue = PojoProperties.value("log.dataCadastro").observe(viewModel.getOrigem());
		// The date fields convert text to Date when going to the model and Date to text when going
		// to the widget.
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget, logdataCadastroServicegetOrigemObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAlteracao);
		IObservableValue<Object> logdataAlteracaoServicegetOrigemObserveValue = PojoProperties.value("log.dataAlteracao").observe(viewModel.getOrigem());
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget, logdataAlteracaoServicegetOrigemObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());		
		IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioCadastro);
		// The nested path shows the name of the user who created the record. The same pattern is
		// used below for the user who last changed it.
		IObservableValue<Object> logusuarioCadastroServicegetOrigemObserveValue = PojoProperties.value("log.usuarioCadastro.nome").observe(viewModel.getOrigem());
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget, logusuarioCadastroServicegetOrigemObserveValue, null, null);
		IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioAlteracao);
		IObservableValue<Object> logusuarioAlteracaoOrigemServicegetOrigemObserveValue = PojoProperties.value("log.usuarioAlteracao.nome").observe(viewModel.getOrigem());
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget, logusuarioAlteracaoOrigemServicegetOrigemObserveValue, null, null);
		IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmpresa);
		IObservableValue<Object> empresaOrigemServicegetOrigemObserveValue = PojoProperties.value("empresa").observe(viewModel.getOrigem());
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, empresaOrigemServicegetOrigemObserveValue, null, null);
		// The context is both returned and kept in the field.
		return bindingContext;
	}
}
