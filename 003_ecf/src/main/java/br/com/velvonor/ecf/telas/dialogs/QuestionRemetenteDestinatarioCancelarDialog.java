/*
 * Asks whether a client should be used as sender (Remetente), receiver (Destinatário) or neither,
 * showing either a single custom message or the client's name, CPF/CNPJ and municipality next to a
 * question icon. Which constructor is used decides the layout: a non-null msg selects the short
 * form. Each of the three buttons records its id before the dialog closes, and callers read the
 * choice through getId rather than relying on the return code alone.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class QuestionRemetenteDestinatarioCancelarDialog extends Dialog {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private String msg;
	/**
	 * Id of the last pressed button: OK_ID for Remetente, NO_ID for Destinatário, CANCEL_ID for
	 * Nenhum.
	 */
	private int id;
	private String nome;
	private String cpfCnpj;
	private String municipio;
	
	/**
	 * Leaves msg null, which makes createDialogArea build the detailed client layout.
	 */
	public QuestionRemetenteDestinatarioCancelarDialog(String nome, String cpfCnpj, String municipio) {
		super(ShellHelper.getActiveShell());
		this.nome = nome;
		this.cpfCnpj = cpfCnpj;
		this.municipio = municipio;
	}
	
	public QuestionRemetenteDestinatarioCancelarDialog(String msg) {
		super(ShellHelper.getActiveShell());
		this.msg = msg;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Section section = formToolkit.createSection(parent, Section.NO_TITLE);
		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(section);
		section.setExpanded(true);
		
		Composite container = formToolkit.createComposite(section, SWT.NONE);
		formToolkit.paintBordersFor(container);
		section.setClient(container);
		// Three columns: the icon occupies the first, leaving two columns per row for the content.
		container.setLayout(new GridLayout(3, false));
		 
		Image systemImage = Display.getCurrent().getSystemImage(SWT.ICON_QUESTION);

		Label lblImagem = new Label(container, SWT.NONE);
		// Spans four rows so the icon sits beside the whole detail block or the single message.
		GridData gdLblImagem = new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 4);
		gdLblImagem.widthHint = 40;
		lblImagem.setLayoutData(gdLblImagem);
		lblImagem.setImage(systemImage);
		formToolkit.adapt(lblImagem, true, true);
	
		// Branches on msg only; in the detailed form nome, cpfCnpj and municipio are passed
		// straight to setText.
		if(msg != null) {
			compositeReumido(container);
		} else {
			compositeCompleto(container);
		}
		
		// Added to parent rather than to the section, so it sits below the section and above the
		// button bar.
		Label lblSeparator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		lblSeparator.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 5, 1));
		formToolkit.adapt(lblSeparator, true, true);
		
		return container;
	}
	
	private void compositeReumido(Composite container) {
		Label lblMensagem = new Label(container, SWT.NONE);
		// Also spans four rows, matching the icon, so the message is vertically centred beside it.
		GridData gdLblMensagem = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 4);
		lblMensagem.setLayoutData(gdLblMensagem);
		formToolkit.adapt(lblMensagem, true, true);
		lblMensagem.setText(msg);
	}
	
	/**
	 * Fills the two columns right of the icon: Nome, CPF/CNPJ and Município each as a bold caption
	 * plus value, then the question spanning both columns as the fourth row.
	 */
	private void compositeCompleto(Composite container) {
		Label lblNome = new Label(container, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNome.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD));
		formToolkit.adapt(lblNome, true, true);
		lblNome.setText("Nome:");
		
		Label lblClienteNome = new Label(container, SWT.NONE);
		lblClienteNome.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lblClienteNome.setText(nome);
		formToolkit.adapt(lblClienteNome, true, true);
		
		Label lblCpfcnpj = new Label(container, SWT.NONE);
		lblCpfcnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCpfcnpj.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD));
		formToolkit.adapt(lblCpfcnpj, true, true);
		lblCpfcnpj.setText("CPF/CNPJ:");
		
		Label lblClienteCnpj = new Label(container, SWT.NONE);
		lblClienteCnpj.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lblClienteCnpj.setText(cpfCnpj);
		formToolkit.adapt(lblClienteCnpj, true, true);
		
		Label lblMunicipio = new Label(container, SWT.NONE);
		lblMunicipio.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD));
		formToolkit.adapt(lblMunicipio, true, true);
		lblMunicipio.setText("Município:");
		
		Label lblClienteMuncipio = new Label(container, SWT.NONE);
		lblClienteMuncipio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lblClienteMuncipio.setText(municipio);
		formToolkit.adapt(lblClienteMuncipio, true, true);
		
		Label lblMensagemInicial = new Label(container, SWT.NONE);
		lblMensagemInicial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblMensagemInicial, true, true);
		lblMensagemInicial.setText("Deseja utilizar o cliente acima como?");
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Remetente uses OK_ID and is the default button, so Enter picks it.
		createButton(parent, IDialogConstants.OK_ID, "Remetente", true)
				.setImage(ResourceManager.getPluginImage("fornecedor/fornecedor16.png"));
		createButton(parent, IDialogConstants.NO_ID, "Destinatário", false)
				.setImage(ResourceManager.getPluginImage("funcionario/funcionario16.png"));
		createButton(parent, IDialogConstants.CANCEL_ID, "Nenhum", false)
				.setImage(ImageEnum.ICONE_CANCELAR.getImage());
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Stored before dispatch so getId reflects the button whatever path closes the dialog.
		id = buttonId;
		// The base Dialog handles only OK_ID and CANCEL_ID in buttonPressed; NO_ID would otherwise
		// leave the dialog open, so it is closed here without any return code being set.
		if(buttonId == IDialogConstants.NO_ID) {
			close();
		}
		super.buttonPressed(buttonId);
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(530, 185);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Velvonor");
		super.configureShell(newShell);
	}

	public int getId() {
		return id;
	}
}
