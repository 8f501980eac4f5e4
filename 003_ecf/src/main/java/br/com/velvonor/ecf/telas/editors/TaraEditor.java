/*
 * Provides the edit form for a Tara record. init takes the record from a TaraEditorInput into a
 * TaraViewModel. addComponents builds a two-column grid of code, description and tara fields, and
 * initDataBinding ties each field to a property of the view model's tara. A record with no id gets
 * the next internal code before binding, so the code shows in the form. Save and deactivate both
 * go through the view model, and the editor closes only when the returned status is OK.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.TaraViewModel;
import br.com.velvonor.ecf.dominio.modelo.Tara.Tara;
import br.com.velvonor.ecf.telas.editors.editorsInput.TaraEditorInput;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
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
import org.eclipse.wb.swt.ResourceManager;

public class TaraEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.ecf.telas.editors.TaraEditor";

	/**
	 * Created in the constructor; init replaces its record, and the form, the bindings and isDirty
	 * all read that record afterwards.
	 */
	private TaraViewModel viewModel;
	/**
	 * Bound to the default display. Each label and field is passed through adapt so it takes this
	 * toolkit's form styling.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtCodigo;
	private Text txtDescricao;
	private Text txtTara;

	public TaraEditor() {
		viewModel = new TaraViewModel();
	}

	@Override
	protected void addComponents(Composite compositeTop) {
		compositeTop.setLayout(new GridLayout(2, false));
		setImagem(ResourceManager.getPluginImage("tara/tara32.png"));
		setTitulo("Tara");
		{
			Label lblCdigo = new Label(compositeTop, SWT.NONE);
			lblCdigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblCdigo, true, true);
			lblCdigo.setText("Código");
		}
		{
			// A NumberTextField held through a plain Text reference. setAsyncFocus puts the cursor
			// here.
			txtCodigo = new NumberTextField(compositeTop, SWT.BORDER);
			GridData gdTxtCodigo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gdTxtCodigo.widthHint = 50;
			txtCodigo.setLayoutData(gdTxtCodigo);
			formToolkit.adapt(txtCodigo, true, true);
		}
		{
			Label lblDescrio = new Label(compositeTop, SWT.NONE);
			lblDescrio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblDescrio, true, true);
			lblDescrio.setText("Descrição");
		}
		{
			txtDescricao = new Text(compositeTop, SWT.BORDER);
			GridData gdTxtDescricao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gdTxtDescricao.widthHint = 250;
			txtDescricao.setLayoutData(gdTxtDescricao);
			formToolkit.adapt(txtDescricao, true, true);
		}
		{
			Label lblTara = new Label(compositeTop, SWT.NONE);
			lblTara.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblTara, true, true);
			lblTara.setText("Tara");
		}
		{
			// The 3 given here is the same 3 given to bigDecimalToStringConverter in
			// initDataBinding, so the widget and the converter are set up alike.
			txtTara = new MoneyTextField(compositeTop, SWT.BORDER, 3);
			GridData gdTxtara = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gdTxtara.widthHint = 50;
			txtTara.setLayoutData(gdTxtara);
			formToolkit.adapt(txtTara, true, true);
		}
		
		// Only a new record (null id) is given a proposed code. An existing record keeps its
		// stored code. This must run before initDataBinding, because binding first copies model
		// values into the widgets; that is how the code appears in txtCodigo.
		if (viewModel.getTara().getId() == null) {
			viewModel.getTara().setCodigoInterno(viewModel.retonaProximoCodigo());
		}

		initDataBinding();

	}

	@Override
	protected void setAsyncFocus() {
		// Checks for a field that does not exist yet or has been disposed, since this can be
		// called outside the window in which the form is alive.
		if (txtCodigo != null && !txtCodigo.isDisposed()) {
			txtCodigo.setFocus();
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// The progress monitor is ignored. If the view model's save does not return an OK status,
		// the editor stays open with its data.
		salvarRegistro();

	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Any other input type raises ClassCastException here. Desativar is offered only for a
		// saved record (id present) that is not already deactivated.
		TaraEditorInput tei = (TaraEditorInput) input;
		viewModel.setTara(tei.getTara());
		setShowDesativar(viewModel.getTara().getId() != null && !viewModel.isDesativado());
		setSite(site);
		setInput(tei);
	}

	@Override
	public boolean isDirty() {
		// A saved record defers to the view model's own change tracking. A new record is judged
		// only on whether the code, the description or the tara value is non-null. Because the
		// widgets write into the record on every Modify event, typing one character in Descrição
		// makes it dirty.
		Tara tara = viewModel.getTara();
		if (tara.getId() != null) {
			return viewModel.isDirty();
		}
		// New record: dirty once any field has been filled
		if (tara.getDescricao() == null && tara.getCodigoInterno() == null && tara.getValorTara() == null) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	
	@Override
	protected void salvarRegistro() {
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "A tara foi salva com sucesso.");
			closeThisEditor();
		}
	}

	@Override
	protected void excluirDesativarRegistro() {
		if (viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso", "A tara foi desativada com sucesso.");
			closeThisEditor();
		}
	}

	/**
	 * Each widget's text is observed on SWT.Modify, so every keystroke is pushed to the model.
	 * Paths start at the view model with "tara.", so they resolve through getTara. Code and
	 * description use default conversion, while tara goes through BigDecimal converters in both
	 * directions.
	 */
	protected DataBindingContext initDataBinding() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtCodigoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtCodigo);
		IObservableValue<Object> taracodigoInternoViewModelObserveValue = PojoProperties.value("tara.codigoInterno")
				.observe(viewModel);
		bindingContext.bindValue(observeTextTxtCodigoObserveWidget, taracodigoInternoViewModelObserveValue, null, null);
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtDescricao);
		IObservableValue<Object> taradescricaoViewModelObserveValue = PojoProperties.value("tara.descricao")
				.observe(viewModel);
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, taradescricaoViewModelObserveValue, null, null);
		IObservableValue<String> observeTextTxtaraObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTara);
		IObservableValue<Object> taravalorTaraViewModelObserveValue = PojoProperties.value("tara.valorTara")
				.observe(viewModel);
		bindingContext.bindValue(observeTextTxtaraObserveWidget, taravalorTaraViewModelObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(3));
		return bindingContext;
	}
}
