/*
 * Shows one system-version record in an editor whose fields can all be viewed but not edited. The
 * record arrives through init, which hands it to a VersaoSistemaService, and the service's copy is
 * then shared by isDirty and by every binding. addComponents lays out the widgets in a two-column
 * grid with a collapsible log section below, then calls initDataBindings, which ties each text
 * field to a property of the service's record. Save and delete are turned off, and their hooks do
 * nothing.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.VersaoSistemaService;
import br.com.velvonor.ecf.telas.editors.editorsInput.VersaoSistemaEditorInput;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class VersaoSistemaEditor extends VelvonorEditor{
	public static final String ID = "br.com.velvonor.ecf.telas.editors.VersaoSistemaEditor";
	
	/**
	 * Built anew on each initDataBindings call and kept so the bindings can be reached after
	 * setup.
	 */
	protected DataBindingContext bindingContext;
	
	/**
	 * A forms toolkit on the default display; adapt and paintBordersFor give the widgets below the
	 * toolkit's look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	/**
	 * Holds the record for init, isDirty and the bindings, so all three act on the same object.
	 */
	private VersaoSistemaService versaoService = new VersaoSistemaService();
	
	private Text txtCodigo;
	private Text txtVersao;
	private Text txtDataCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioCadastro;
	private Text txtUsuarioAlteracao;
	private Text txtEmpresa;
	private Text txtDataAtualizacao;

	public VersaoSistemaEditor() {
		super();
		versaoService = new VersaoSistemaService();
	}

	@Override
	protected void salvarRegistro() {
		// Não necessário
	}

	@Override
	protected void excluirDesativarRegistro() {
		// Não necessário
	}

	@Override
	protected void addComponents(Composite compositeTop) {
		// Two columns: each label sits right-aligned in the first column and its field in the
		// second, so creation order decides which label goes with which field.
		compositeTop.setLayout(new GridLayout(2, false));
		
		setTitulo("Versão do sistema");
		
		Label lblCdigo = new Label(compositeTop, SWT.NONE);
		lblCdigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCdigo, true, true);
		lblCdigo.setText("Código");
		
		txtCodigo = new Text(compositeTop, SWT.BORDER);
		// The version fields are set read-only with setEditable, while the log fields further down
		// use setEnabled(false) instead.
		txtCodigo.setEditable(false);
		GridData gdTxtCodigo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtCodigo.widthHint = 100;
		txtCodigo.setLayoutData(gdTxtCodigo);
		formToolkit.adapt(txtCodigo, true, true);
		
		Label lblVersao = new Label(compositeTop, SWT.NONE);
		lblVersao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVersao, true, true);
		lblVersao.setText("Versão");
		
		txtVersao = new Text(compositeTop, SWT.BORDER);
		txtVersao.setEditable(false);
		GridData gdTxtVersao = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtVersao.widthHint = 350;
		txtVersao.setLayoutData(gdTxtVersao);
		formToolkit.adapt(txtVersao, true, true);
		
		Label lblDataAtualizacao = new Label(compositeTop, SWT.NONE);
		lblDataAtualizacao.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		lblDataAtualizacao.setText("Data Atualização");
		formToolkit.adapt(lblDataAtualizacao, true, true);
		
		// The date field is built inside VelvonorFormattedDateText and only its Text control is
		// kept, so layout and binding act on that control.
		txtDataAtualizacao = new VelvonorFormattedDateText(compositeTop).getControl();
		// Both read-only and disabled, so no date can be typed in and sent through the
		// string-to-date converter.
		txtDataAtualizacao.setEditable(false);
		txtDataAtualizacao.setEnabled(false);
		GridData gdTxtDataAtualizacao = new GridData(SWT.LEFT, SWT.TOP, true, true, 1, 1);
		gdTxtDataAtualizacao.widthHint = 100;
		txtDataAtualizacao.setLayoutData(gdTxtDataAtualizacao);
		
		// TWISTIE makes the section collapsible, and its two-column span lets it run across the
		// full width of the outer grid.
		Section sctnLog = formToolkit.createSection(compositeTop, Section.TITLE_BAR | Section.TWISTIE);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");
		
		Composite compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		// A Section shows only the composite given to setClient, so the log fields must be
		// children of compositeLog to appear inside it.
		sctnLog.setClient(compositeLog);
		// Four columns hold two label-field pairs per row: creation row, change row, then the
		// company row.
		compositeLog.setLayout(new GridLayout(4, false));
		
		Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
		lblDataCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");
		
		txtDataCadastro = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataCadastro.setEnabled(false);
		GridData gdTxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataCadastro.widthHint = 66;
		txtDataCadastro.setLayoutData(gdTxtDataCadastro);
		formToolkit.adapt(txtDataCadastro, true, true);
		
		Label lblUsurioCadastro = new Label(compositeLog, SWT.NONE);
		lblUsurioCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsurioCadastro, true, true);
		lblUsurioCadastro.setText("Usuário cadastro");
		
		txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioCadastro, true, true);
		
		Label lblDataAlterao = new Label(compositeLog, SWT.NONE);
		lblDataAlterao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataAlterao, true, true);
		lblDataAlterao.setText("Data alteração");
		
		txtDataAlteracao = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataAlteracao.setEnabled(false);
		txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtDataAlteracao, true, true);
		
		Label lblUsurioAlterao = new Label(compositeLog, SWT.NONE);
		lblUsurioAlterao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsurioAlterao, true, true);
		lblUsurioAlterao.setText("Usuário alteração");
		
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
		// A span of 3 plus its label fills all four columns, so the company field takes a row by
		// itself.
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		// Filled once from the logged-in company and not bound, so it does not follow the record
		// the editor shows.
		txtEmpresa.setText(EmpresaHelper.getEmpresaLogada().getNomeFantasia());
		formToolkit.adapt(txtEmpresa, true, true);
		
		// Must run after every field above exists, because each binding observes a widget held in
		// these fields.
		initDataBindings();
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		
		// The cast throws ClassCastException for any other input type, so this editor opens only
		// with a VersaoSistemaEditorInput.
		VersaoSistemaEditorInput v = (VersaoSistemaEditorInput) input;
		// The record must be in the service before initDataBindings runs, because the bindings
		// observe whatever getVersaoSistema returns at that moment.
		versaoService.setVersaoSistema(v.getVersaoSistema());
		
		setSite(site);
		// Both flags are off, matching the empty salvarRegistro and excluirDesativarRegistro hooks
		// above.
		setShowExcluir(false);
		setShowSalvar(false);
		setInput(v);
	}
	
	@Override
	public boolean isDirty() {
		// Dirty state comes only from the service, not from any widget, so read-only edits cannot
		// make the editor dirty.
		return versaoService.isDirty();
	}
	
	protected DataBindingContext initDataBindings() {
		// When bindValue is called, the model value is copied into the widget, so each field shows
		// the record's current value as soon as its binding is made.
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtCodigoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtCodigo);
		// Pojo observables register no property listeners, so a later change to the record does
		// not refresh the widget by itself.
		IObservableValue<Object> idVersaoServicegetVersaoSistemaObserveValue = PojoProperties.value("id").observe(versaoService.getVersaoSistema());
		// Both strategies are null, so the default conversion turns the id into the field's text.
		bindingContext.bindValue(observeTextTxtCodigoObserveWidget, idVersaoServicegetVersaoSistemaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtVersaoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtVersao);
		IObservableValue<Object> versaoVersaoServicegetVersaoSistemaObserveValue = PojoProperties.value("versao").observe(versaoService.getVersaoSistema());
		bindingContext.bindValue(observeTextTxtVersaoObserveWidget, versaoVersaoServicegetVersaoSistemaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtDataAtualizacaoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtDataAtualizacao);
		IObservableValue<Object> dataAtualizacaoVersaoServicegetVersaoSistemaObserveValue = PojoProperties.value("dataAtualizacao").observe(versaoService.getVersaoSistema());
		// The third argument converts widget text to a Date on the way to the record, and the
		// fourth formats the Date as text on the way to the widget.
		bindingContext.bindValue(observeTextTxtDataAtualizacaoObserveWidget, dataAtualizacaoVersaoServicegetVersaoSistemaObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		
		IObservableValue<String> observeTextTxtDataCadastroObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtDataCadastro);
		// The dotted path reads dataCadastro from the record's log property, so that log object
		// must be present for the value to reach the widget.
		IObservableValue<Object> logdataCadastroVersaoServicegetVersaoSistemaObserveValue = PojoProperties.value("log.dataCadastro").observe(versaoService.getVersaoSistema());
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget, logdataCadastroVersaoServicegetVersaoSistemaObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		
		IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtDataAlteracao);
		IObservableValue<Object> logdataAlteracaoVersaoServicegetVersaoSistemaObserveValue = PojoProperties.value("log.dataAlteracao").observe(versaoService.getVersaoSistema());
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget, logdataAlteracaoVersaoServicegetVersaoSistemaObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		
		IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtUsuarioCadastro);
		IObservableValue<Object> logusuarioCadastroVersaoServicegetVersaoSistemaObserveValue = PojoProperties.value("log.usuarioCadastro").observe(versaoService.getVersaoSistema());
		// User names are bound with default strategies, as with the code and version fields, since
		// no date conversion is needed.
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget, logusuarioCadastroVersaoServicegetVersaoSistemaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtUsuarioAlteracao);
		IObservableValue<Object> logusuarioAlteracaoVersaoServicegetVersaoSistemaObserveValue = PojoProperties.value("log.usuarioAlteracao").observe(versaoService.getVersaoSistema());
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget, logusuarioAlteracaoVersaoServicegetVersaoSistemaObserveValue, null, null);
		
		// Returns the same context that is stored in bindingContext.
		return bindingContext;
	}
}
