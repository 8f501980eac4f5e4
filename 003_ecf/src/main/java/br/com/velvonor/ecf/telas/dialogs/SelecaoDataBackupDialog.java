/*
 * Shows a modal dialog for backing up fiscal documents: it collects a date range, a reason,
 * whether to send a copy by e-mail and whether to generate only the XML files, plus an optional
 * typed recipient and subject. createDialogArea builds the widgets, fills the initial choices from
 * the company backup parameters and sets the previous calendar month as the default range.
 * okPressed checks the input, copies the widget values into plain fields and only then lets the
 * dialog close. Callers read the outcome through the getters after the dialog returns.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class SelecaoDataBackupDialog extends VelvonorDialog {

	/**
	 * The fields from here to titulo are written only in okPressed, so they stay null or false
	 * until OK has been pressed at least once.
	 */
	private Date dtInicial;
	private Date dtFinal;
	private boolean apenasXML;
	private boolean enviarCopia;
	private boolean enviarLista;
	private String motivo;
	private String destinatario;
	private String titulo;
	private DateChooserComboAdapter txtDataInicial;
	private DateChooserComboAdapter txtDataFinal;
	private Text txtDestinatario;
	private Text txtTitulo;
	private Section sctnEmail;
	private Button btnEnviarCopia;
	private Button btnApenasXML;
	/**
	 * The toolkit is built on the default Display and is used to adapt some controls and to create
	 * the collapsible e-mail section with its inner composite.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Copied from PropertiesHelper in okPressed; an empty value keeps the dialog open.
	 */
	private String pathBackup;
	private Button btnInformarEmail;
	private Button btnListaDeEmails;
	private Text txtMotivo;

	/**
	 * Create the dialog.
	 */

	public SelecaoDataBackupDialog() {
		super(true);
		setHelpAvailable(false);
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Four columns: label, start date, label, end date. Later rows put an empty Label in the
		// first column and span the control over the other three, so each row adds up to four
		// cells.
		area.setLayout(new GridLayout(4, false));

		Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("De");

		txtDataInicial = new DateChooserComboAdapter(area, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gdTxtDataInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDataInicial.widthHint = 80;
		txtDataInicial.getControl().setLayoutData(gdTxtDataInicial);

		addEnterNextListener(txtDataInicial.getControl());

		Label lblAt = new Label(area, SWT.NONE);
		lblAt.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAt.setText("até");

		txtDataFinal = new DateChooserComboAdapter(area, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gdTxtDataFin = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtDataFin.widthHint = 80;
		txtDataFinal.getControl().setLayoutData(gdTxtDataFin);

		addEnterNextListener(txtDataFinal.getControl());
		
		Label lblMotivo = new Label(area, SWT.NONE);
		lblMotivo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMotivo, true, true);
		lblMotivo.setText("Motivo");
		
		txtMotivo = new Text(area, SWT.BORDER);
		txtMotivo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		txtMotivo.setToolTipText("O motivo pelo qual será gerado o backup de documentos fiscais");
		txtMotivo.setText("Backup dos documentos fiscais para contabilidade");
		formToolkit.adapt(txtMotivo, true, true);
		// This filler takes the first column so that the checkbox below, spanning three columns,
		// lines up with the input fields.
		new Label(area, SWT.NONE);

		btnEnviarCopia = new Button(area, SWT.CHECK);
		btnEnviarCopia.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnEnviarCopia.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checking the box opens the e-mail section and resets the radios to the stored
				// list of addresses. Unchecking collapses and disables the section.
				if (btnEnviarCopia.getSelection()) {
					sctnEmail.setEnabled(true);
					sctnEmail.setExpanded(true);
					btnListaDeEmails.setSelection(true);
					btnInformarEmail.setSelection(false);
				} else {
					sctnEmail.setExpanded(false);
					sctnEmail.setEnabled(false);
				}
			}
		});
		btnEnviarCopia.setAlignment(SWT.CENTER);
		btnEnviarCopia.setText("Enviar cópia por email");
		// The starting value comes from the company backup parameters. Setting it in code does not
		// fire the listener above, so the section's state is set by hand further down.
		btnEnviarCopia.setSelection(EmpresaHelper.getParametrosBackup().isBackupEmailContabilidade());
		new Label(area, SWT.NONE);

		btnApenasXML = new Button(area, SWT.CHECK);
		btnApenasXML.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnApenasXML.setAlignment(SWT.CENTER);
		btnApenasXML.setText("Gerar apenas os XML");
		btnApenasXML.setSelection(EmpresaHelper.getParametrosBackup().isBackupApenasXML());

		sctnEmail = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnEmail.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnEmail);
		sctnEmail.setText("E-mail");

		Composite compositeEmail = formToolkit.createComposite(sctnEmail, SWT.NONE);
		formToolkit.paintBordersFor(compositeEmail);
		sctnEmail.setClient(compositeEmail);
		// Three columns: an empty cell and the two radios on the first row, then each label
		// followed by a text field spanning two columns.
		compositeEmail.setLayout(new GridLayout(3, false));
		new Label(compositeEmail, SWT.NONE);

		btnListaDeEmails = new Button(compositeEmail, SWT.RADIO);
		btnListaDeEmails.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				txtTitulo.setEnabled(false);
				txtDestinatario.setEnabled(false);
			}
		});
		formToolkit.adapt(btnListaDeEmails, true, true);
		btnListaDeEmails.setText("Lista de e-mails");
		// The list option is the default, which is why the recipient and subject fields start
		// disabled.
		btnListaDeEmails.setSelection(true);

		btnInformarEmail = new Button(compositeEmail, SWT.RADIO);
		btnInformarEmail.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				txtTitulo.setEnabled(true);
				txtDestinatario.setEnabled(true);
			}
		});
		formToolkit.adapt(btnInformarEmail, true, true);
		btnInformarEmail.setText("Informar e-mail");

		Label lblNewLabel = new Label(compositeEmail, SWT.NONE);
		lblNewLabel.setText("Destinatário");

		txtDestinatario = new Text(compositeEmail, SWT.BORDER);
		txtDestinatario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtDestinatario.setEnabled(false);

		Label lblTitulo = new Label(compositeEmail, SWT.NONE);
		lblTitulo.setText("Título");

		txtTitulo = new Text(compositeEmail, SWT.BORDER);
		txtTitulo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtTitulo.setEnabled(false);

		// Brings the section in line with the checkbox's initial value, because the selection
		// listener only runs on user clicks.
		if (btnEnviarCopia.getSelection()) {
			sctnEmail.setExpanded(true);
		} else {
			sctnEmail.setEnabled(false);
		}
		carregarDatas();
		return area;
	}

	/**
	 * Defaults the range to the whole month before the date returned by
	 * DateHelper.buscarDataHoraInternet. For example, 10 March 2024 becomes 1 February to 29
	 * February 2024. From January, Calendar.add(MONTH, -1) goes back to December of the previous
	 * year.
	 */
	private void carregarDatas() {
		Calendar c = Calendar.getInstance();
		c.setTime(DateHelper.buscarDataHoraInternet());
		c.add(Calendar.MONTH, -1);
		Date dataFinal = DateHelper.getUltimoDiaMes(c.getTime());
		Date dataInicial = DateHelper.getPrimeiroDiaMes(c.getTime());

		txtDataFinal.setValue(dataFinal);
		txtDataInicial.setValue(dataInicial);
	}

	@Override
	protected void okPressed() {

		// The recipient and subject are required only when a copy is sent to a typed address. An
		// error leaves the dialog open with no fields changed.
		if (btnEnviarCopia.getSelection() && btnInformarEmail.getSelection()) {

			if (txtDestinatario.getText().isEmpty()) {
				setErrorMessage("Destinatário não pode ser vazio");
				return;
			} else if (txtTitulo.getText().isEmpty()) {
				setErrorMessage("Título não pode ser vazio");
				return;
			}
		}
		
		// Widget values must be copied before super.okPressed closes the dialog, because the
		// widgets are disposed after that and the getters read only these fields.
		this.motivo = txtMotivo.getText();
		this.enviarLista = btnListaDeEmails.getSelection();
		this.enviarCopia = btnEnviarCopia.getSelection();
		this.apenasXML = btnApenasXML.getSelection();
		this.destinatario = txtDestinatario.getText();

		// This has to run before the default subject below, which formats dtInicial and dtFinal.
		setarDatas();

		// An empty subject is replaced by a text built from the logged-in company's name and the
		// two formatted dates.
		if (!txtTitulo.getText().equals("")) {
			this.titulo = txtTitulo.getText();
		} else {
			this.titulo = "Backup dos documentos fiscais "
					+ EmpresaHelper.getEmpresaLogada().getRazaoSocial() + " de "
					+ FormatterHelper.formatDate(dtInicial) + " até " + FormatterHelper.formatDate(dtFinal);
		}

		// If the end date is earlier than the start date, the error is shown and the dialog stays
		// open. For example, 10/03 to 01/03 is rejected, while equal dates are accepted. The
		// fields above have already been overwritten by this attempt.
		if (dtFinal.before(dtInicial)) {
			setErrorMessage("A data inicial não pode ser maior que a data final");
		} else {

			// The dialog closes with OK only if a backup destination is set. If the path is empty,
			// a warning notification is shown and the user stays in the dialog.
			this.pathBackup = PropertiesHelper.CAMINHO_BACKUP_DOCFISCAL;
			if (pathBackup.equals(""))
				NotifierHelper.notifyWarn("Atenção!", "Informe um destino para salvar o backup!");
			else
				super.okPressed();
		}
	}

	private void setarDatas() {
		this.dtInicial = txtDataInicial.getValue();
		this.dtFinal = txtDataFinal.getValue();
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(500, 450);
	}

	/**
	 * Pressing Enter in the given control moves focus to the next control in tab order. It is
	 * attached to both date pickers.
	 */
	protected void addEnterNextListener(final Control controle) {
		controle.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.character == SWT.CR) {
					controle.traverse(SWT.TRAVERSE_TAB_NEXT);
				}
			}
		});
	}

	/**
	 * @return the destinatario
	 */
	public String getDestinatario() {
		// This getter and the ones below return the values stored by the last okPressed that got
		// past the required-field checks.
		return this.destinatario;
	}

	/**
	 * @return the titulo
	 */
	public String getTitulo() {
		return this.titulo;
	}

	/**
	 * @return the enviarCopia
	 */
	public boolean getEnviarCopia() {
		return this.enviarCopia;
	}

	/**
	 * @return the dtFinal
	 */
	public Date getDtFinal() {
		return this.dtFinal;
	}

	/**
	 * @return the dtInicial
	 */
	public Date getDtInicial() {
		return this.dtInicial;
	}

	/**
	 * @return the pathBackup
	 */
	public String getPathBackup() {
		return this.pathBackup;
	}

	/**
	 * @return the enviarLista
	 */
	public boolean getEnviarLista() {
		return this.enviarLista;
	}

	/**
	 * @return the motivo
	 */
	public String getMotivo() {
		return this.motivo;
	}

	/**
	 * @return the apenasXML
	 */
	public boolean getApenasXML() {
		return this.apenasXML;
	}

	@Override
	public String getTitleDialog() {
		return "Backup de dados fiscais";
	}

	@Override
	public String getMessageDialog() {
		return "O sistema transmitirá automaticamente as notas fiscais pendentes e inutilizar a numeração, se necessário!";
	}

	@Override
	public Image getImageDialog() {
		return ImageCache.getImage("backup/backupDocumentosFiscais32.png");
	}
}
