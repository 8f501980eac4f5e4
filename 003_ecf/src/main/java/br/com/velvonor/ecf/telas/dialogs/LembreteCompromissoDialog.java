/*
 * Shows a reminder for one Compromisso, with its date, time and message in disabled, read-only
 * fields. The fields are filled through JFace data binding to the appointment held by a
 * CompromissoService. Building the dialog area binds the fields and saves the appointment.
 * "Resolvido" marks the appointment resolved, stops further reminders, saves and closes. "Alterar"
 * closes this dialog and opens CompromissoDialog on the same appointment.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.services.CompromissoService;
import br.com.velvonor.ecf.dominio.modelo.agenda.Compromisso;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class LembreteCompromissoDialog extends VelvonorDialog {
	/**
	 * Holds the appointment for this dialog; every read, save and binding goes through
	 * getCompromisso().
	 */
	private CompromissoService compromissoService = new CompromissoService();
	private Text txtMensagem;
	private Text txtData;
	private Text txtHora;

	public LembreteCompromissoDialog(Compromisso compromisso) {
		// Replaces the shell style the superclass set, so only SWT.BORDER applies to this shell.
		setShellStyle(SWT.BORDER);
		compromissoService.setCompromisso(compromisso);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(3, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		setTituloSection("Dados do compromisso");
		
		Label lblDataHora = new Label(container, SWT.NONE);
		lblDataHora.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataHora.setText("Data/Hora");
		
		VelvonorFormattedDateText velvonorFormattedDateText = new VelvonorFormattedDateText(container);
		txtData = velvonorFormattedDateText.getControl();
		// Disabled and non-editable, so the field only displays the value bound from the
		// appointment.
		txtData.setEnabled(false);
		txtData.setEditable(false);
		GridData gdtxtData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtData.widthHint = 64;
		txtData.setLayoutData(gdtxtData);
		
		// Same formatted-text widget in hour mode, bound to the appointment's hora property.
		txtHora = new VelvonorFormattedDateText(container, SWT.BORDER, VelvonorFormattedDateText.TipoDateFormatterEnum.HOUR_FORMAT).getControl();
		txtHora.setEnabled(false);
		txtHora.setEditable(false);
		GridData gdtxtHora = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtHora.widthHint = 48;
		txtHora.setLayoutData(gdtxtHora);
		
		Label lblMensagem = new Label(container, SWT.NONE);
		lblMensagem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
		lblMensagem.setText("Mensagem");
		
		txtMensagem = new Text(container, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		txtMensagem.setEnabled(false);
		txtMensagem.setEditable(false);
		GridData gdtxtMensagem = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdtxtMensagem.widthHint = 155;
		txtMensagem.setLayoutData(gdtxtMensagem);
		txtMensagem.setToolTipText("Justificativa para a alteração manual");
		
		// TAB na textarea de Mensagem passa o foco ao próximo campo em vez de inserir tabulação
		txtMensagem.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if ( e.keyCode == SWT.TAB ) {
					e.doit = false;
					txtMensagem.traverse(SWT.TRAVERSE_TAB_NEXT);
				}
			}
		});
		
		// Binds fields.
		initDataBinding();
		
		// Saves the appointment each time the area is built, before the user presses either
		// button.
		compromissoService.saveOrUpdate();
		return area;
	}
	
	// Botão de resolvido e alterar
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK_ID is reused for "Resolvido" and OPEN_ID for "Alterar"; buttonPressed dispatches on
		// these ids.
		Button button = createButton(parent, IDialogConstants.OK_ID, "Resolvido", true);
		button.setImage(ResourceManager.getPluginImage("funcoes/check16.png"));
		
		Button btnAlterar = createButton(parent, IDialogConstants.OPEN_ID, "Alterar", false);
		btnAlterar.setImage(ResourceManager.getPluginImage("funcoes/editar16.png"));
		btnAlterar.setText("Alterar");
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Resolvido
		if (buttonId == IDialogConstants.OK_ID) {
			// Clearing lembrar along with marking the appointment resolved stops it from being
			// reminded; the save persists both flags before close.
			compromissoService.getCompromisso().setResolvido(true);
			compromissoService.getCompromisso().setLembrar(false);
			compromissoService.saveOrUpdate();
			close();
		// Alterar
		} else if (buttonId == IDialogConstants.OPEN_ID) {
			// The appointment is read before close(), so the editor receives the same object after
			// this dialog's widgets are gone.
			Compromisso c = compromissoService.getCompromisso();
			close();
			CompromissoDialog com = new CompromissoDialog(c);
			com.open();
		}
		// Runs after either branch, so the base dialog still handles the id once this dialog has
		// already closed.
		super.buttonPressed(buttonId);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(340, 300);
	}
	
	/**
	 * Binds each text widget to a POJO property of the appointment. data and hora go through the
	 * DataBindHelper string/date and string/hour converters, and mensagem is bound as plain text.
	 * PojoProperties observes without change listeners, so the widgets show the values present at
	 * bind time.
	 */
	protected DataBindingContext initDataBinding() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtDataObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtData);
		IObservableValue<Object> dataCompromissoServicegetCompromissoObserveValue = PojoProperties.value("data").observe(compromissoService.getCompromisso());
		bindingContext.bindValue(observeTextTxtDataObserveWidget, dataCompromissoServicegetCompromissoObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtHoraObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtHora);
		IObservableValue<Object> horaCompromissoServicegetCompromissoObserveValue = PojoProperties.value("hora").observe(compromissoService.getCompromisso());
		bindingContext.bindValue(observeTextTxtHoraObserveWidget, horaCompromissoServicegetCompromissoObserveValue, DataBindHelper.stringToHourConverter(), DataBindHelper.hourToStringConverter());
		IObservableValue<String> observeTextTxtMensagemObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMensagem);
		IObservableValue<Object> mensagemCompromissoServicegetCompromissoObserveValue = PojoProperties.value("mensagem").observe(compromissoService.getCompromisso());
		bindingContext.bindValue(observeTextTxtMensagemObserveWidget, mensagemCompromissoServicegetCompromissoObserveValue, null, null);
		return bindingContext;
	}

	@Override
	public String getTitleDialog() {
		return "Lembrete de Compromissos";
	}

	@Override
	public String getMessageDialog() {
		// No message line under the title.
		return null;
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/agenda/compromisso32.png");
	}
}
