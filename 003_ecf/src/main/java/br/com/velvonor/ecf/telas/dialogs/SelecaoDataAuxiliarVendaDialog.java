/*
 * Asks for the date of an auxiliary sale, rejects dates later than the current moment, and
 * remembers the last accepted date across instances through static fields. createDialogArea builds
 * the date chooser, validates its starting value via setarData, then preselects
 * ultimaDataEscolhida if one exists. Pressing OK validates again, stores the result in
 * dataAuxiliar and in the static ultimaDataEscolhida, and sets the static dataAlterada flag.
 * Because both statics are shared, a date accepted in one dialog preselects the next until
 * resetarDataAlterada clears it.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class SelecaoDataAuxiliarVendaDialog extends TitleAreaDialog {

	private Date dataAuxiliar;
	private String mensagem;
	private Button okBtn;
	private Button cancelBtn;
	private DateChooserComboAdapter dtAuxiliar;

	/**
	 * Shared by every instance and outlives each dialog; null means no date has been accepted yet,
	 * or it was reset.
	 */
	private static Date ultimaDataEscolhida;
	/**
	 * Set to true on OK; otherwise written only through setDataAlterada.
	 */
	private static boolean dataAlterada = false;
	
	public SelecaoDataAuxiliarVendaDialog(String mensagem) {
		super(ShellHelper.getModalShell());
		this.mensagem = mensagem;
	}

	/**
	 * Clears only the remembered date. dataAlterada keeps its value, which is printed to standard
	 * output.
	 */
	public static void resetarDataAlterada() {
		ultimaDataEscolhida = null;
		System.out.println("Alterado? " + dataAlterada);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("Selecione a data: ");
		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		GridData gd_container = new GridData(GridData.FILL_BOTH);
		gd_container.heightHint = 78;
		container.setLayoutData(gd_container);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Composite compositeData = new Composite(container, SWT.NONE);
		compositeData.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		compositeData.setLayout(new GridLayout(2, false));
		compositeData.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Label lblDataAuxiliar = new Label(compositeData, SWT.NONE);
		lblDataAuxiliar.setText("Data:");
		lblDataAuxiliar.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		dtAuxiliar = new DateChooserComboAdapter(compositeData, SWT.BORDER);
		new Label(compositeData, SWT.NONE);
		new Label(compositeData, SWT.NONE);

		// Checks the chooser's starting value before the remembered date is applied below.
		// dataAuxiliar therefore holds that starting value until OK is pressed.
		setarData();

		Label lblMensagem = new Label(container, SWT.HORIZONTAL | SWT.WRAP);
		lblMensagem.setAlignment(SWT.CENTER);
		GridData gd_lblMensagem = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_lblMensagem.heightHint = 45;
		gd_lblMensagem.widthHint = 233;
		lblMensagem.setLayoutData(gd_lblMensagem);
		lblMensagem.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD | SWT.ITALIC));
		lblMensagem.setText("As movimentações de caixa e estoque desta venda serão registrados no caixa atual.");
		lblMensagem.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Composite compositeMensagem = new Composite(container, SWT.NO_BACKGROUND);
		compositeMensagem.setLayout(new FillLayout(SWT.HORIZONTAL));
		compositeMensagem.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		compositeMensagem.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// Preselects the date accepted by the most recent OK in any instance.
		if (ultimaDataEscolhida != null) {
			dtAuxiliar.setValue(ultimaDataEscolhida);
		}
		
		// A null or blank message leaves the title area without a message; otherwise it appears
		// with the warning icon.
		if (!StringUtils.isBlank(mensagem)) {
			setMessage(mensagem, IMessageProvider.WARNING);
		}

		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		okBtn = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		okBtn.setImage(ResourceManager.getPluginImage("funcoes/check16.png"));
		// The actual OK handling happens in buttonPressed, which runs for both buttons.
		okBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

			}
		});

		cancelBtn = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
		cancelBtn.setImage(ResourceManager.getPluginImage("funcoes/deletarCancelar16.png"));

	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Only OK commits anything; cancel leaves both statics untouched. setarData runs first, so
		// a future date has already been replaced before it is remembered.
		if (buttonId == IDialogConstants.OK_ID) {
			// Informo que a data foi alterada
			setarData();
			dataAlterada = true;
			ultimaDataEscolhida = dataAuxiliar;
		}
		// The base implementation dispatches to OK or cancel handling, which closes the dialog
		// with the matching return code.
		super.buttonPressed(buttonId);
	}

	private void setarData() {
		dataAuxiliar = dtAuxiliar.getValue();
		Date dataAtual = new Date();
		// Compared with the current instant from the local clock; only a strictly later value is
		// rejected.
		if (dataAuxiliar.after(dataAtual)) {
			NotifierHelper.notifyWarn("Erro na alteração", "Não é permitido informar uma data futura.");
			// Falls back to the last accepted date when there is one; otherwise it falls back to
			// the current instant.
			if (ultimaDataEscolhida != null) {
				dtAuxiliar.setValue(ultimaDataEscolhida);
			} else {
				dtAuxiliar.setValue(dataAtual);
			}
			// Re-reads the widget so dataAuxiliar matches what is now displayed.
			dataAuxiliar = dtAuxiliar.getValue();
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Alterar a data da auxiliar de venda");
		super.configureShell(newShell);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(320, 270);
	}

	public DateChooserComboAdapter getDtAuxiliar() {
		return dtAuxiliar;
	}

	public Date getDataAuxiliar() {
		return dataAuxiliar;
	}

	/**
	 * Instance accessors over the static flag, so setDataAlterada on one dialog changes what every
	 * instance reports.
	 */
	public boolean isDataAlterada() {
		return dataAlterada;
	}

	public void setDataAlterada(boolean dataAlterada) {
		SelecaoDataAuxiliarVendaDialog.dataAlterada = dataAlterada;
	}

}
