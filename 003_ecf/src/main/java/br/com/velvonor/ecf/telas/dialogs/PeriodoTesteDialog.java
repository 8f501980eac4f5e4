/*
 * Edits the test-period settings of one preference object: a checkbox turns test mode on or off,
 * and a date chooser holds the final test date. The preference is fetched when the dialog object
 * is built. JFace data binding ties the checkbox selection, the date text and the date chooser's
 * enabled state to its periodoTesteAtivado and periodoTesteDataFinal properties. createDialogArea
 * builds the widgets before any binding is made. Pressing OK saves the preference and then sends
 * the test data through PeriodoTesteHelper before closing.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PeriodoTesteHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PeriodoTesteDialog extends VelvonorDialog {
	private final FormToolkit					formToolkit					= new FormToolkit(Display.getDefault());
	/**
	 * Fetched once per dialog instance. The checkbox listener, every binding and okPressed all
	 * read and write this same object, so edits stay only here until OK saves it.
	 */
	private Preferencia							preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
	
	private PreferenciaService service = new PreferenciaService();
	
	private Button		  				btnTesteAtivo;
	private DateChooserComboAdapter dateChooserComboAdapter;
	
	/**
	 * Created in initDataBinding and used by dataBindingEnabledDisabled, so that method must not
	 * run before initDataBinding has.
	 */
	private DataBindingContext bindingContext;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(3, false));

		Label lblPeriodoFinalTeste = new Label(area, SWT.NONE);
		formToolkit.adapt(lblPeriodoFinalTeste, true, true);
		lblPeriodoFinalTeste.setText("Data final de teste");

		dateChooserComboAdapter = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.INICIO);
		formToolkit.adapt(dateChooserComboAdapter);
		formToolkit.paintBordersFor(dateChooserComboAdapter);
		
		btnTesteAtivo = new Button(area, SWT.CHECK);
		btnTesteAtivo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Writes the flag straight to the preference, then binds the date chooser's
				// enabled state to that flag.
				preferencia.setPeriodoTesteAtivado(btnTesteAtivo.getSelection());
				dataBindingEnabledDisabled();
				
			}
		});
		formToolkit.adapt(btnTesteAtivo, true, true);
		btnTesteAtivo.setText("Teste ativo");
		// Runs before the initDataBinding call below. The listener above can only fire after
		// createDialogArea returns, and by then bindingContext is set.
		consultarDadosTesteApi();
		initDataBinding();
		return area;
	}

	@Override
	protected void okPressed() {
		// The preference is saved before the test data is sent, and the dialog closes only after
		// both calls return.
		service.salvarPreferencia(preferencia);
		PeriodoTesteHelper.enviarDadosTesteApi(true);
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(333, 222);
	}

	@Override
	public String getTitleDialog() {
		return "Período de teste";
	}

	@Override
	public String getMessageDialog() {
		return "Controle do periodo de teste";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
	protected void dataBindingEnabledDisabled(){
		// Binds the date chooser's enabled state to the preference's periodoTesteAtivado property,
		// so the date field follows the flag.
		IObservableValue<Boolean> observeEnabledDateChooserComboAdapterObserveWidget = WidgetProperties.enabled().observe(dateChooserComboAdapter);
		IObservableValue<Object> periodoTesteAtivadoPreferenciaObserveValue = PojoProperties.value("periodoTesteAtivado").observe(preferencia);
		bindingContext.bindValue(observeEnabledDateChooserComboAdapterObserveWidget, periodoTesteAtivadoPreferenciaObserveValue, null, null);
	}
	protected void initDataBinding() {
		// Each call makes a new context and replaces any earlier one held in the field.
		bindingContext = new DataBindingContext();
		IObservableValue<Boolean> observeSelectionBtnTesteAtivoObserveWidget = WidgetProperties.selection().observe(btnTesteAtivo);
		IObservableValue<Object> periodoTesteAtivadoPreferenciaObserveValue = PojoProperties.value("periodoTesteAtivado").observe(preferencia);
		bindingContext.bindValue(observeSelectionBtnTesteAtivoObserveWidget, periodoTesteAtivadoPreferenciaObserveValue, null, null);
		// Observes the text of the chooser's inner control. The event type 24 passed to text()
		// decides when typed text is pushed to the model.
		IObservableValue<String> observeTextDateChooserComboAdaptergetControlObserveWidget = WidgetProperties.text(24).observe(dateChooserComboAdapter.getControl());
		IObservableValue<Object> periodoTesteDataFinalPreferenciaObserveValue = PojoProperties.value("periodoTesteDataFinal").observe(preferencia);
		// The third argument handles widget-to-model updates, turning the typed string into a
		// Date. The fourth handles model-to-widget updates, formatting the stored Date as a
		// string.
		bindingContext.bindValue(observeTextDateChooserComboAdaptergetControlObserveWidget, periodoTesteDataFinalPreferenciaObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		
		// Applied once at startup so the date field already matches the stored flag before the
		// user touches the checkbox.
		dataBindingEnabledDisabled();
		
	}
	public void consultarDadosTesteApi(){
		// Only a result of 0 from the lookup triggers an extra initDataBinding here. Any other
		// result leaves binding to the call in createDialogArea.
		if(PeriodoTesteHelper.buscarDadosTesteApi() == 0){
			initDataBinding();
		}
		
	}
	
}
