/*
 * Provides the edit form for a unit of measure. init loads the entity from a
 * UnidadeMedidaEditorInput into a UnidadeMedidaViewModel. addComponents builds sigla and
 * description fields, a collapsible Log section with read-only creation and change data, and a
 * reactivate action, then initDataBindings links the widgets to the entity. When sigla or
 * description loses focus, it is checked against existing records; a duplicate turns red and
 * raises a warning. Save, deactivate and reactivate each call the view model and close the editor
 * only when the status is OK.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.UnidadeMedidaViewModel;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;
import br.com.velvonor.ecf.telas.editors.editorsInput.UnidadeMedidaEditorInput;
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

public class UnidadeMedidaEditor extends VelvonorEditor {

	/**
	 * Kept in a field so the context built by initDataBindings stays reachable from the editor
	 * after addComponents returns.
	 */
	DataBindingContext bindingContext;
	public static final String ID = "br.com.velvonor.ecf.telas.editors.UnidadeMedidaEditor";

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Created in the constructor and given its entity in init. Bindings, focus checks and isDirty
	 * all read the entity through it.
	 */
	private UnidadeMedidaViewModel viewModel;
	private Text txtSigla;
	private Text txtDescricao;
	/**
	 * The four log fields are disabled. They only display what the entity's log holds.
	 */
	private Text txtDataCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioCadastro;
	private Text txtUsuarioAlteracao;

	public UnidadeMedidaEditor(){
		viewModel = new UnidadeMedidaViewModel();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Any other input type raises ClassCastException. The entity is set before
		// setSite/setInput, and Desativar is offered only for a saved (non-null id) entity that is
		// not already deactivated.
		UnidadeMedidaEditorInput ume = (UnidadeMedidaEditorInput) input;
		viewModel.setUnidadeMedida(ume.getUnidadeMedida());
		setShowDesativar(!(viewModel.getUnidadeMedida().getId() == null) && !viewModel.isDesativado());
		setSite(site);
		setInput(ume);

	}

	@Override
	protected void setAsyncFocus() {
		// Checks for a field that does not exist yet or has been disposed, because the call may
		// come outside the time the form is alive.
		if (txtSigla != null && !txtSigla.isDisposed()) {
			txtSigla.setFocus();
		}
	}

	public boolean isDirty() {
		// A saved entity uses the view model's change tracking. A new one counts as dirty once
		// sigla or description is non-null; for example, typing "K" in Sigla sets sigla through
		// the binding and makes the editor dirty.
		UnidadeMedida unidadeMedida = viewModel.getUnidadeMedida();
		if (unidadeMedida.getId() != null) {
			return viewModel.isDirty();
		}
		// New record: dirty once any field has been filled
		return !(unidadeMedida.getSigla() == null && unidadeMedida.getDescricao() == null);
	}


	@Override
	protected void salvarRegistro() {
		// On a status that is not OK, no message is shown here and the editor remains open.
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "A unidade de medida foi salva com sucesso.");
			closeThisEditor();
		}

	}

	@Override
	protected void excluirDesativarRegistro() {
		if (viewModel.excluirDesativarRegistro().isOK()) {
			// Closes the editor only after the view model reports an OK status for the
			// deactivation.
			NotifierHelper.notifySuccess("Desativado com sucesso", "O unidade de medida foi desativada com sucesso.");
			closeThisEditor();
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// The monitor is unused; saving is the same path as salvarRegistro, including closing on
		// success.
		salvarRegistro();

	}

	@Override
	protected void addComponents(Composite compositeSuperior) {
		compositeSuperior.setLayout(new GridLayout(2, false));
		setTitulo("Unidade de medida");
		setImagem(ResourceManager.getPluginImage("unidadeMedida/unidadeMedida32.png"));
		{
			Label lblSigla = new Label(compositeSuperior, SWT.NONE);
			lblSigla.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblSigla, true, true);
			lblSigla.setText("Sigla");
		}
		{
			txtSigla = new Text(compositeSuperior, SWT.BORDER);
			// Caps the sigla at three characters at input time, so longer text cannot be typed or
			// pasted in.
			txtSigla.setTextLimit(3);
			GridData gdTxtSigla = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
			gdTxtSigla.widthHint = 100;
			txtSigla.setLayoutData(gdTxtSigla);
			// Runs after the Modify binding has already copied the text into the entity, so
			// isSiglaCadastrado checks the current value. The red colour is reset only when a
			// later focus loss finds no duplicate.
			txtSigla.addFocusListener(new FocusAdapter() {

				@Override
				public void focusLost(FocusEvent e) {
					if (viewModel.isSiglaCadastrado()) {
						NotifierHelper.notifyWarn("Atenção!",
								"Sigla [" + viewModel.getUnidadeMedida().getSigla() + "] já está cadastrado no sistema!");
						txtSigla.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
					}else {
						txtSigla.setForeground(SWTResourceManager.getColor(-1));
					}
				}
			});
			formToolkit.adapt(txtSigla, true, true);
		}
		{
			Label lblDescricao = new Label(compositeSuperior, SWT.NONE);
			lblDescricao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblDescricao, true, true);
			lblDescricao.setText("Descrição");
		}
		{
			txtDescricao = new Text(compositeSuperior, SWT.BORDER);
			GridData gdTxtDescricao = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
			gdTxtDescricao.widthHint = 350;
			txtDescricao.setLayoutData(gdTxtDescricao);
			// Same duplicate check as for sigla, applied to the description. The warning message
			// quotes the entity's current description.
			txtDescricao.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					if (viewModel.isDescricaoCadastrado()) {
						NotifierHelper.notifyWarn("Atenção!",
								"Descrição [" + viewModel.getUnidadeMedida().getDescricao() + "] já está cadastrado no sistema!");
						txtDescricao.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
					}else {
						txtDescricao.setForeground(SWTResourceManager.getColor(-1));
					}
				}

			});
			formToolkit.adapt(txtDescricao, true, true);
		}
		
		// Two empty labels fill both columns of one grid row, leaving a blank row between the
		// fields and the Log section.
		new Label(compositeSuperior, SWT.NONE);
		new Label(compositeSuperior, SWT.NONE);
		
		// The section spans both columns and starts expanded. TWISTIE lets the user fold it away.
		Section sctnLog = formToolkit.createSection(compositeSuperior, Section.TWISTIE | Section.EXPANDED);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");
		
		Composite compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		sctnLog.setClient(compositeLog);
		// Four columns hold two label/value pairs per row: creation date and user on the first
		// row, change date and user on the second.
		compositeLog.setLayout(new GridLayout(4, false));
		{
			Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
			lblDataCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblDataCadastro, true, true);
			lblDataCadastro.setText("Data cadastro");
		}
		{
			// Only the Text control of the formatted-date helper is kept; it is disabled and bound
			// through the date converters.
			txtDataCadastro = new VelvonorFormattedDateText(compositeLog).getControl();
			txtDataCadastro.setEnabled(false);
			GridData gdTxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gdTxtDataCadastro.widthHint = 66;
			txtDataCadastro.setLayoutData(gdTxtDataCadastro);
			formToolkit.adapt(txtDataCadastro, true, true);
		}
		{
			Label lblUsurioCadastro = new Label(compositeLog, SWT.NONE);
			lblUsurioCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblUsurioCadastro, true, true);
			lblUsurioCadastro.setText("Usuário cadastro");
		}
		{
			txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
			txtUsuarioCadastro.setEnabled(false);
			txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			formToolkit.adapt(txtUsuarioCadastro, true, true);
		}
		{
			Label lblDataAlteracao = new Label(compositeLog, SWT.NONE);
			lblDataAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblDataAlteracao, true, true);
			lblDataAlteracao.setText("Data alteração");
		}
		{
			txtDataAlteracao = new VelvonorFormattedDateText(compositeLog).getControl();
			txtDataAlteracao.setEnabled(false);
			txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(txtDataAlteracao, true, true);
		}
		{
			Label lblUsurioAlterao = new Label(compositeLog, SWT.NONE);
			lblUsurioAlterao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblUsurioAlterao, true, true);
			lblUsurioAlterao.setText("Usuário alteração");
		}
		{
			txtUsuarioAlteracao = new Text(compositeLog, SWT.BORDER);
			txtUsuarioAlteracao.setEnabled(false);
			txtUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			formToolkit.adapt(txtUsuarioAlteracao, true, true);
		}

		// The second argument is the deactivation flag read once, at the moment the form is built.
		// On an OK reactivation an information dialog is shown and the editor closes.
		addBotaoReativar(new Action() {
			@Override
			public void run() {
				if (viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Unidade de medida reativada com sucesso!");
					closeThisEditor();
				}
			}
		}, viewModel.isDesativado());
		
		initDataBindings();

	}

	/**
	 * Observes the entity object returned by getUnidadeMedida at the time this runs, so the entity
	 * must already be set by init; a later replacement would not be seen. Sigla and description
	 * are pushed to the entity on each Modify event.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtSiglaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSigla);
		IObservableValue<Object> unidadeMedidasiglaviewModelObserveValue = PojoProperties.value("sigla").observe(viewModel.getUnidadeMedida());
		bindingContext.bindValue(observeTextTxtSiglaObserveWidget, unidadeMedidasiglaviewModelObserveValue, null, null);
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> unidadeMedidadescricaoviewModelObserveValue = PojoProperties.value("descricao").observe(viewModel.getUnidadeMedida());
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, unidadeMedidadescricaoviewModelObserveValue, null, null);
		// Log dates convert between text and Date in both directions through DataBindHelper. The
		// paths go through the entity's log property.
		IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(24).observe(txtDataCadastro);
		IObservableValue<Object> logdataCadastroDepartamentoServicegetDepartamentoObserveValue = PojoProperties.value("log.dataCadastro").observe(viewModel.getUnidadeMedida());
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget, logdataCadastroDepartamentoServicegetDepartamentoObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(24).observe(txtDataAlteracao);
		IObservableValue<Object> logdataAlteracaoDepartamentoServicegetDepartamentoObserveValue = PojoProperties.value("log.dataAlteracao").observe(viewModel.getUnidadeMedida());
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget, logdataAlteracaoDepartamentoServicegetDepartamentoObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		// User names are reached through the nested paths log.usuarioCadastro.nome and
		// log.usuarioAlteracao.nome. They are observed with SWT.NONE and shown in disabled fields.
		IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUsuarioCadastro);
		IObservableValue<Object> logusuarioCadastroDepartamentoServicegetDepartamentoObserveValue = PojoProperties.value("log.usuarioCadastro.nome").observe(viewModel.getUnidadeMedida());
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget, logusuarioCadastroDepartamentoServicegetDepartamentoObserveValue, null, null);
		IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUsuarioAlteracao);
		IObservableValue<Object> logusuarioAlteracaoDepartamentoServicegetDepartamentoObserveValue = PojoProperties.value("log.usuarioAlteracao.nome").observe(viewModel.getUnidadeMedida());
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget, logusuarioAlteracaoDepartamentoServicegetDepartamentoObserveValue, null, null);
		return bindingContext;
	}
	
	
}
