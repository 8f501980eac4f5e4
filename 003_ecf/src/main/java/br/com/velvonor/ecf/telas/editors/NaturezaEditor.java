/*
 * Edits one natureza record (number, description, type and an all-companies flag) through a
 * NaturezaViewModel, with a collapsible, read-only log section showing audit data. init takes the
 * record from the editor input and decides whether deactivation is offered. addComponents relies
 * on that record already being set: it builds the widgets, pre-fills a new record, and binds every
 * widget to the record last. Save, deactivate and reactivate each delegate to the view model and
 * close the editor only when the returned status is OK, and the dirty state comes from the view
 * model.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.aplicacao.viewmodel.NaturezaViewModel;
import br.com.velvonor.ecf.dominio.modelo.natureza.TipoNaturezaEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;
import br.com.velvonor.ecf.telas.editors.editorsInput.NaturezaEditorInput;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class NaturezaEditor extends VelvonorEditor {

	/**
	 * Created anew on each initDataBinding call and kept here as well as returned.
	 */
	DataBindingContext bindingContext;

	/**
	 * Identifier string equal to this class's fully qualified name.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.editors.NaturezaEditor";
	/**
	 * Tied to the default display; used to give widgets the forms look via adapt and
	 * paintBordersFor.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Holds the record being edited; the constructor replaces this instance, and init then calls
	 * setNatureza on it, so every binding observes the record set in init.
	 */
	private NaturezaViewModel viewModel = new NaturezaViewModel();
	private Text txtNumero;
	private Text txtDescricao;
	private Button checkButtonTodasEmpresa;
	private Text txtDataCadastro;
	private Text txtUsuarioCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioAlteracao;
	private Text txtEmpresa;
	private ComboViewer cvTipoNatureza;

	public NaturezaEditor() {
		super();
		viewModel = new NaturezaViewModel();

	}

	@Override
	protected void addComponents(Composite compositeTop) {
		// Three columns per row: a right-aligned label, the field, then an empty Label used as
		// filler so the next widget starts a new row.
		compositeTop.setLayout(new GridLayout(3, false)); //$NON-NLS-1$

		setTitulo("Natureza"); //$NON-NLS-1$
		setImagem(ResourceManager.getPluginImage("natureza/natureza24.png")); //$NON-NLS-1$

		Label lblNumero = new Label(compositeTop, SWT.NONE);
		lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumero, true, true);
		lblNumero.setText("N\u00FAmero"); //$NON-NLS-1$

		txtNumero = new NumberTextField(compositeTop, SWT.BORDER);
		GridData gd_txtNumero = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtNumero.widthHint = 126;
		txtNumero.setLayoutData(gd_txtNumero);
		formToolkit.adapt(txtNumero, true, true);
		// Filler for the third column of the number row.
		new Label(compositeTop, SWT.NONE);

		Label lblDescricao = new Label(compositeTop, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescricao, true, true);
		lblDescricao.setText("Descri\u00E7\u00E3o"); //$NON-NLS-1$

		txtDescricao = new Text(compositeTop, SWT.BORDER);
		// Spans columns two and three, so this row needs no filler.
		txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtDescricao, true, true);

		Label lblTipo = new Label(compositeTop, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipo, true, true);
		lblTipo.setText("Tipo"); //$NON-NLS-1$

		// Read-only combo whose items are all TipoNaturezaEnum values; the label provider casts
		// each element to the enum and shows getDescricao.
		cvTipoNatureza = new ComboViewer(compositeTop, SWT.READ_ONLY);
		cvTipoNatureza.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoNatureza.setInput(TipoNaturezaEnum.values());
		cvTipoNatureza.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				return ((TipoNaturezaEnum) element).getDescricao();
			}

		});
		Combo cbTipoNatureza = cvTipoNatureza.getCombo();
		GridData gd_cbTipoNatureza = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cbTipoNatureza.widthHint = 112;
		cbTipoNatureza.setLayoutData(gd_cbTipoNatureza);
		formToolkit.paintBordersFor(cbTipoNatureza);

		// Traced through the grid: this filler takes column three of the type row, and the next
		// one takes column one of a new row, so the checkbox sits in column two under the fields.
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);

		checkButtonTodasEmpresa = new Button(compositeTop, SWT.CHECK);
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas."); //$NON-NLS-1$
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);

		// adapt is called a second time after the image is set.
		checkButtonTodasEmpresa.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png")); //$NON-NLS-1$
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);

		// Fills column three of the checkbox row, so the log section below starts at column one
		// and spans two columns.
		new Label(compositeTop, SWT.NONE);

		Section sctnLog = formToolkit.createSection(compositeTop, Section.TITLE_BAR | Section.TWISTIE);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log"); //$NON-NLS-1$

		// The log section starts collapsed; its client is created below and attached with
		// setClient.
		sctnLog.setExpanded(false);

		Composite compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		sctnLog.setClient(compositeLog);
		// Four columns hold two label/value pairs per row; the company field spans three columns
		// to fill its row.
		compositeLog.setLayout(new GridLayout(4, false));

		Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
		lblDataCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataCadastro.setText("Data cadastro"); //$NON-NLS-1$

		txtDataCadastro = new VelvonorFormattedDateText(compositeLog).getControl();
		// Log fields are disabled and show only what the bindings copy from the record.
		txtDataCadastro.setEnabled(false);
		GridData gd_txtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtDataCadastro.widthHint = 66;
		txtDataCadastro.setLayoutData(gd_txtDataCadastro);

		Label lblUsuarioCadastro = new Label(compositeLog, SWT.NONE);
		lblUsuarioCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUsuarioCadastro.setText("Usu\u00E1rio cadastro"); //$NON-NLS-1$

		txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblDataAlteracao = new Label(compositeLog, SWT.NONE);
		lblDataAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataAlteracao.setText("Data altera\u00E7\u00E3o"); //$NON-NLS-1$

		txtDataAlteracao = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataAlteracao.setEnabled(false);
		txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblUsuarioAlteracao = new Label(compositeLog, SWT.NONE);
		lblUsuarioAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUsuarioAlteracao.setText("Usu\u00E1rio altera\u00E7\u00E3o"); //$NON-NLS-1$

		txtUsuarioAlteracao = new Text(compositeLog, SWT.BORDER);
		txtUsuarioAlteracao.setEnabled(false);
		txtUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblEmpresa = new Label(compositeLog, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEmpresa.setText("Empresa"); //$NON-NLS-1$

		txtEmpresa = new Text(compositeLog, SWT.BORDER);
		txtEmpresa.setEnabled(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		// Fills column three beside the two-column log section.
		new Label(compositeTop, SWT.NONE);

		// The second argument passes whether the record is deactivated. On a non-OK status nothing
		// is shown here and the editor stays open.
		addBotaoReativar(new Action() {

			@Override
			public void run() {
				if (viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Natureza reativada com sucesso!");
					closeThisEditor();
				}
			}
		}, viewModel.isDesativado());

		// Novo registro: aplica o parâmetro de cadastro da empresa e sugere o próximo número
		if (viewModel.getNatureza().getId() == null) {
			// The id check above treats a record with a null id as new; only then is the logged
			// company's cadastro parameter looked up.
			ParametroCadastro parametroCadastro = new ParametroCadastroService()
					.findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());
			// With no parameter found, todasEmpresas keeps whatever value the record already had.
			if (parametroCadastro != null) {
				viewModel.getNatureza().setTodasEmpresas(parametroCadastro.getTodasEmpresasNatureza());
			}
			// The suggested number is set on the record before binding, so the number field shows
			// it once binding runs.
			viewModel.getNatureza().setNumero(viewModel.retornaProximoCodigo());
		}

		// Must run last: it needs all widgets created and the pre-filled values in place, since
		// binding copies model values into the widgets.
		initDataBinding();

	}

	@Override
	protected void salvarRegistro() {
		// The editor closes only on an OK status; otherwise it stays open with the user's edits
		// intact.
		if (viewModel.salvarRegistro().isOK()) {
			MessageHelper.openInformation("Natureza salva com sucesso!");
			closeThisEditor();
		}
	}

	@Override
	protected void excluirDesativarRegistro() {
		// The success message speaks of deactivation even though the method name covers deletion
		// too.
		if (viewModel.excluirDesativarRegistro().isOK()) {
			MessageHelper.openInformation("Natureza desativada com sucesso!");
			closeThisEditor();
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The cast throws ClassCastException if the editor is opened with any other input type.
		NaturezaEditorInput naturezaEditorInput = (NaturezaEditorInput) input;
		viewModel.setNatureza(naturezaEditorInput.getNatureza());
		// Deactivation is offered only for a saved record (non-null id) that is not already
		// deactivated; a new record cannot be deactivated.
		setShowDesativar(viewModel.getNatureza().getId() != null && !viewModel.isDesativado());
		// EditorPart expects init to set both the site and the input.
		setSite(site);
		setInput(naturezaEditorInput);
	}

	@Override
	protected void setAsyncFocus() {
		// Focus goes to the description, not the number, which for a new record is already
		// suggested.
		txtDescricao.setFocus();
	}

	@Override
	public boolean isDirty() {
		// Delegates so the workbench's save prompt follows the view model's own change tracking.
		return viewModel.isDirty();
	}

	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		// SWT.Modify pushes every keystroke to the model at once rather than waiting for focus
		// loss.
		IObservableValue<String> nativeWidgetValue = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue<Object> modelPojoValue = PojoProperties.value("numero")
				.observe(viewModel.getNatureza());
		// Null strategies mean the default update strategies and converters in both directions,
		// including text to the numero property type.
		bindingContext.bindValue(nativeWidgetValue, modelPojoValue, null, null);
		IObservableValue<String> nativeWidgetValue_1 = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> modelPojoValue_1 = PojoProperties.value("descricao")
				.observe(viewModel.getNatureza());
		bindingContext.bindValue(nativeWidgetValue_1, modelPojoValue_1, null, null);
		IObservableValue<Boolean> nativeWidgetValue_2 = WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		IObservableValue<Object> modelPojoValue_2 = PojoProperties.value("todasEmpresas")
				.observe(viewModel.getNatureza());
		bindingContext.bindValue(nativeWidgetValue_2, modelPojoValue_2, null, null);
		IObservableValue<String> nativeWidgetValue_3 = WidgetProperties.text(SWT.Modify).observe(txtDataCadastro);
		// Nested path: the observable follows the record's log, then its dataCadastro property.
		IObservableValue<Object> modelPojoValue_3 = PojoProperties.value("log.dataCadastro")
				.observe(viewModel.getNatureza());
		// The first converter turns text into a Date on the way to the model; the second formats
		// the Date for display.
		bindingContext.bindValue(nativeWidgetValue_3, modelPojoValue_3, DataBindHelper.stringToDateConverter(),
				DataBindHelper.dateToStringConverter());
		IObservableValue<String> nativeWidgetValue_4 = WidgetProperties.text(SWT.Modify).observe(txtDataAlteracao);
		IObservableValue<Object> modelPojoValue_4 = PojoProperties.value("log.dataAlteracao")
				.observe(viewModel.getNatureza());
		bindingContext.bindValue(nativeWidgetValue_4, modelPojoValue_4, DataBindHelper.stringToDateConverter(),
				DataBindHelper.dateToStringConverter());
		IObservableValue<String> nativeWidgetValue_5 = WidgetProperties.text(SWT.Modify).observe(txtUsuarioCadastro);
		// Goes two levels deep, through the log's usuarioCadastro to its nome, so the field shows
		// the user's name.
		IObservableValue<Object> modelPojoValue_5 = PojoProperties.value("log.usuarioCadastro.nome")
				.observe(viewModel.getNatureza());
		bindingContext.bindValue(nativeWidgetValue_5, modelPojoValue_5, null, null);
		IObservableValue<String> nativeWidgetValue_6 = WidgetProperties.text(SWT.Modify).observe(txtUsuarioAlteracao);
		IObservableValue<Object> modelPojoValue_6 = PojoProperties.value("log.usuarioAlteracao.nome")
				.observe(viewModel.getNatureza());
		bindingContext.bindValue(nativeWidgetValue_6, modelPojoValue_6, null, null);
		IObservableValue<String> nativeWidgetValue_7 = WidgetProperties.text(SWT.Modify).observe(txtEmpresa);
		// Bound without converters, so the default conversion between the text and the empresa
		// value applies.
		IObservableValue<Object> modelPojoValue_7 = PojoProperties.value("empresa").observe(viewModel.getNatureza());
		bindingContext.bindValue(nativeWidgetValue_7, modelPojoValue_7, null, null);
		// Binds the combo's single selected element (a TipoNaturezaEnum) to tipoNatureza, so the
		// stored type is preselected and a choice updates the record.
		IObservableValue<Object> nativeWidgetValue_8 = ViewersObservables.observeSingleSelection(cvTipoNatureza);
		IObservableValue<Object> modelPojoValue_8 = PojoProperties.value("tipoNatureza")
				.observe(viewModel.getNatureza());
		bindingContext.bindValue(nativeWidgetValue_8, modelPojoValue_8, null, null);
		// The same context is also kept in the bindingContext field.
		return bindingContext;
	}

}
