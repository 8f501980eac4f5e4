/*
 * Editor form for one expense/revenue group record. init takes the record from the editor input
 * and puts it in the view model. addComponents then builds the SWT form around that record. For
 * new records it sets defaults, and it locks the fields of the group numbered 1. It binds the
 * widgets to the record's properties last. Save, deactivate and reactivate each delegate to the
 * view model and close the editor only when the returned status is OK, and the dirty flag also
 * comes from the view model.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoDespesaReceitaViewModel;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;
import br.com.velvonor.ecf.telas.editors.editorsInput.GrupoDespesaReceitaEditorInput;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class GrupoDespesaReceitaEditor extends VelvonorEditor {
	/**
	 * Holds the context built by initDataBindings; that method assigns the field itself and
	 * addComponents assigns the returned value again.
	 */
	DataBindingContext bindingContext;

	public static final String ID = "br.com.velvonor.ecf.telas.editors.GrupoDespesaReceitaEditor"; 
	/**
	 * Toolkit tied to the default display; every widget below is passed through adapt or created
	 * by it so it takes the form's look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Shared state for all methods: the instance is created with the editor, but its record is
	 * replaced in init before the form reads it.
	 */
	private GrupoDespesaReceitaViewModel viewModel = new GrupoDespesaReceitaViewModel();
	private Text txtCodigo;
	private Text txtDescricao;
	private Button checkButtonTodasEmpresa;
	private Label lblDataCadastro;
	private Text txtDataCadastro;
	/**
	 * Reused for both date widgets, so after addComponents it refers to the second one (data
	 * alteração); only the Text controls are kept separately.
	 */
	private VelvonorFormattedDateText velvonorFormattedDateText;
	private Label lblDataAlterao;
	private Text txtDataAlteracao;
	private Label lblUsurioCadastro;
	private Text txtUsuarioCadastro;
	private Label lblUsurioAlterao;
	private Text txtUsuarioAlteracao;
	private Label lblEmpresa;
	private Text txtEmpresaCadastro;
	private Section sctnLog;
	private Composite compositeLog;

	@Override
	protected void salvarRegistro() {
		// On a non-OK status nothing happens here and the editor stays open with its edits.
		if(viewModel.salvarRegistro().isOK()){
			MessageHelper.openInformation("Grupo salvo com sucesso!");
			closeThisEditor();
		}
	}

	@Override
	protected void excluirDesativarRegistro() {
		// Same pattern as saving: the message and closing happen only when the view model reports
		// OK.
		if (viewModel.excluirDesativarRegistro().isOK()) {
			MessageHelper.openInformation("Grupo desativado com sucesso!");
			closeThisEditor();
		}
	}

	/**
	 * Create contents of the editor part.
	 * @param compositeTop
	 */
	@Override
	protected void addComponents(Composite compositeTop) {
		// Three-column grid filled row by row, so empty labels act as spacers: code row is label,
		// field, blank; description spans two columns; a blank starts the checkbox row so it lines
		// up under the fields.
		compositeTop.setLayout(new GridLayout(3, false));
		form.setText("Grupo despesas/receitas");
		form.setImage(ResourceManager.getPluginImage("grupoDespesaReceita/grupoDespesaReceita24.png"));
		
		Label lblCod = new Label(compositeTop, SWT.NONE);
		lblCod.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCod, true, true);
		lblCod.setText("Código");
		
		// Numeric input widget, declared as Text so it fits the same binding code as the other
		// fields.
		txtCodigo = new NumberTextField(compositeTop, SWT.BORDER);
		GridData gd_txtCodigo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtCodigo.widthHint = 139;
		txtCodigo.setLayoutData(gd_txtCodigo);
		formToolkit.adapt(txtCodigo, true, true);
		new Label(compositeTop, SWT.NONE);
		
		Label lblDescricao = new Label(compositeTop, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescricao, true, true);
		lblDescricao.setText("Descrição");
		
		txtDescricao = new Text(compositeTop, SWT.BORDER);
		txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtDescricao, true, true);
		// This blank takes column one of the next row, putting the checkbox in column two and the
		// blank after it in column three.
		new Label(compositeTop, SWT.NONE);
		
		checkButtonTodasEmpresa = new Button(compositeTop, SWT.CHECK);
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");
		checkButtonTodasEmpresa.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);
		new Label(compositeTop, SWT.NONE);
		
		// Collapsed Log section holding read-only audit data; it spans two columns starting at
		// column one, and the blank label created after its contents fills column three.
		sctnLog = formToolkit.createSection(compositeTop, Section.TWISTIE | Section.TITLE_BAR);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");
		sctnLog.setExpanded(false);
		
		compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		sctnLog.setClient(compositeLog);
		// Four columns hold two label/value pairs per row; the empresa field spans three so it
		// takes the rest of its row.
		compositeLog.setLayout(new GridLayout(4, false));
		
		lblDataCadastro = new Label(compositeLog, SWT.NONE);
		lblDataCadastro.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");
		
		// Disabled because audit dates are only displayed; their text still reaches the model
		// through the Modify-based binding.
		velvonorFormattedDateText = new VelvonorFormattedDateText(compositeLog);
		txtDataCadastro = velvonorFormattedDateText.getControl();
		txtDataCadastro.setEnabled(false);
		GridData gd_txtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtDataCadastro.widthHint = 62;
		formToolkit.adapt(txtDataCadastro, true, true);
		txtDataCadastro.setLayoutData(gd_txtDataCadastro);
		
		lblUsurioCadastro = new Label(compositeLog, SWT.NONE);
		lblUsurioCadastro.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsurioCadastro, true, true);
		lblUsurioCadastro.setText("Usuário cadastro");
		
		txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioCadastro, true, true);
		
		lblDataAlterao = new Label(compositeLog, SWT.NONE);
		lblDataAlterao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataAlterao, true, true);
		lblDataAlterao.setText("Data alteração");
		
		// Overwrites the field created for data cadastro; that first widget lives on only through
		// txtDataCadastro.
		velvonorFormattedDateText = new VelvonorFormattedDateText(compositeLog);
		txtDataAlteracao= velvonorFormattedDateText.getControl();
		txtDataAlteracao.setEnabled(false);
		GridData gd_txtDataAlteracao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtDataAlteracao.widthHint = 62;
		formToolkit.adapt(txtDataAlteracao, true, true);
		txtDataAlteracao.setLayoutData(gd_txtDataAlteracao);
		
		lblUsurioAlterao = new Label(compositeLog, SWT.NONE);
		lblUsurioAlterao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsurioAlterao, true, true);
		lblUsurioAlterao.setText("Usuário alteração");
		
		txtUsuarioAlteracao = new Text(compositeLog, SWT.BORDER);
		txtUsuarioAlteracao.setEnabled(false);
		txtUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioAlteracao, true, true);
		
		lblEmpresa = new Label(compositeLog, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");
		
		txtEmpresaCadastro = new Text(compositeLog, SWT.BORDER);
		txtEmpresaCadastro.setEnabled(false);
		txtEmpresaCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtEmpresaCadastro, true, true);
		
		new Label(compositeTop, SWT.NONE);
		
		// Tab order covers just the editable controls and the section; the spacer labels and
		// disabled log fields are left out.
		compositeTop.setTabList(new Control[]{txtCodigo, txtDescricao, checkButtonTodasEmpresa, sctnLog});
		
		// The desativado state is read once, when the form is built, and passed with the action
		// that reactivates the record and closes the editor on success.
		addBotaoReativar(new Action() {
			@Override
			public void run() {
				if (viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Grupo despesa/receita reativado com sucesso!");
					closeThisEditor();
				}
			}
		}, viewModel.isDesativado());
		
		// grupo padrao pode apenas ser visualizado
		if (viewModel.getGrupoDespesaReceita().getNumero() != null && viewModel.getGrupoDespesaReceita().getNumero() == 1) {
			// The null check in the condition above is needed because getNumero is compared with
			// an int literal, which unboxes it and would throw a NullPointerException on a null
			// number.
			txtCodigo.setEnabled(false);
			txtDescricao.setEnabled(false);
			checkButtonTodasEmpresa.setEnabled(false);
		}
		
		// novo registro
		if (viewModel.getGrupoDespesaReceita().getId() == null) {
			// todas as empresas (ou não) - default
			ParametroCadastro parametroCadastro = new ParametroCadastroService().findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());
			// Without a company parameter record, todasEmpresas keeps whatever the record already
			// had; a parameter with a null flag gives false. The next step always gives a new
			// record the number from retornaProximoCodigo.
			if (parametroCadastro != null) {
				viewModel.getGrupoDespesaReceita().setTodasEmpresas((parametroCadastro.getTodasEmpresasGrupoDespesaReceita() != null) ? parametroCadastro.getTodasEmpresasGrupoDespesaReceita() : false);
			}
			// numero automatico
			viewModel.getGrupoDespesaReceita().setNumero(viewModel.retornaProximoCodigo());
		}
		
		// Bindings are made last so the defaults set above are what the widgets show at first:
		// binding copies model values into the widgets when it is created.
		bindingContext = initDataBindings();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Any other input type fails here with a ClassCastException, before the site or input is
		// set.
		GrupoDespesaReceitaEditorInput grupoEditorInput = (GrupoDespesaReceitaEditorInput) input;
		viewModel.setGrupoDespesaReceita(grupoEditorInput.getGrupoDespesaReceita());
		// Deactivate is offered only for a record already saved (id present) that is not already
		// deactivated; a new record, id null, never gets it.
		setShowDesativar((viewModel.getGrupoDespesaReceita().getId() != null && !viewModel.isDesativado()));
		setSite(site);
		setInput(grupoEditorInput);
	}
	
	@Override
	public void setFocus() {
		// Focus is deferred to a later event-loop pass rather than set inside this call;
		// txtDescricao must already exist, so this relies on addComponents having run.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				txtDescricao.setFocus();
			}
		});
	}
	
	@Override
	public boolean isDirty() {
		// Dirty state lives entirely in the view model, so widget edits count only as far as the
		// bindings push them into it.
		return viewModel.isDirty();
	}
	
	protected DataBindingContext initDataBindings() {
		// Each call creates a fresh context and replaces the field's previous one.
		bindingContext = new DataBindingContext();

		IObservableValue<String> observeTextTxtCodigoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigo);
		IObservableValue<Object> numeroServicegetGrupoDespesaReceitaObserveValue = PojoProperties.value("numero").observe(viewModel.getGrupoDespesaReceita());
		// Null strategies mean the library defaults: typing in the code field updates numero on
		// each Modify, and numero changes update the text.
		bindingContext.bindValue(observeTextTxtCodigoObserveWidget, numeroServicegetGrupoDespesaReceitaObserveValue, null, null);

		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> descricaoServicegetGrupoDespesaReceitaObserveValue = PojoProperties.value("descricao").observe(viewModel.getGrupoDespesaReceita());
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoServicegetGrupoDespesaReceitaObserveValue, null, null);

		// The checkbox selection maps to the boolean todasEmpresas of the record, in both
		// directions.
		IObservableValue<Boolean> observeSelectionBtnTodasEmpresasObserveWidget = WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("todasEmpresas").observe(viewModel.getGrupoDespesaReceita());
		bindingContext.bindValue(observeSelectionBtnTodasEmpresasObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);

		IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataCadastro);
		// The log object returned now is the one observed; if the record's log were swapped for
		// another later, these bindings would still point at the old one.
		IObservableValue<Object> dataCadastroCliforServicegetFornecedorObserveValue = PojoProperties.value("dataCadastro").observe(viewModel.getGrupoDespesaReceita().getLog());
		// Both converters come from DataBindHelper: text to date on the way into the model, date
		// to text on the way out.
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget, dataCadastroCliforServicegetFornecedorObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());

		IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAlteracao);
		IObservableValue<Object> dataAlteracaoCliforServicegetFornecedorObserveValue = PojoProperties.value("dataAlteracao").observe(viewModel.getGrupoDespesaReceita().getLog());
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget, dataAlteracaoCliforServicegetFornecedorObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());

		// SWT.NONE means no widget event is listened to, so in practice these user fields only
		// show model values and never write back.
		IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUsuarioCadastro);
		// Nested path: shows the nome of the usuarioCadastro in the log, not the user object
		// itself.
		IObservableValue<Object> usuarioCadastroServicegetGrupoDespesaReceitaObserveValue = PojoProperties.value("usuarioCadastro.nome").observe(viewModel.getGrupoDespesaReceita().getLog());
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget, usuarioCadastroServicegetGrupoDespesaReceitaObserveValue, null, null);

		IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUsuarioAlteracao);
		IObservableValue<Object> usuarioAlteracaoServicegetGrupoDespesaReceitaObserveValue = PojoProperties.value("usuarioAlteracao.nome").observe(viewModel.getGrupoDespesaReceita().getLog());
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget, usuarioAlteracaoServicegetGrupoDespesaReceitaObserveValue, null, null);

		IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEmpresaCadastro);
		// Observed on the record itself, not its log, and bound without a converter, so the
		// strategy's default conversion from the empresa value to text applies.
		IObservableValue<Object> empresaServicegetGrupoDespesaReceitaObserveValue = PojoProperties.value("empresa").observe(viewModel.getGrupoDespesaReceita());
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, empresaServicegetGrupoDespesaReceitaObserveValue, null, null);

		return bindingContext;
	}
}
