/*
 * Collects a request from the logged-in client, marked as improvement or error and given a title
 * and description, and sends it by email through EmailHelper in the background. createDialogArea
 * lays out the form inside a title-area dialog. buttonPressed checks the two text fields, formats
 * a plain-text message with company, version and user details, and hands it to enviarEmail before
 * letting the dialog close. The email is sent by an Eclipse Job off the UI thread, and only a
 * successful send brings up an information popup back on the UI thread.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EmailHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;

import java.security.GeneralSecurityException;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class SolicitacaoClienteDialog extends TitleAreaDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private static Logger log = Logger.getLogger(SolicitacaoClienteDialog.class);
	private Text txtTitulo;
	private Text txtDescricao;
	private Button btnErro;
	private Label label;
	private FormData data;

	public SolicitacaoClienteDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @wbp.parser.entryPoint
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		label = getTitleImageLabel();
		data = (FormData) label.getLayoutData();
		// The title image label already exists because the title area is built before the dialog
		// area; its left edge is reattached at 31% of the parent width plus 31 pixels.
		data.left = new FormAttachment(31, 31);

		setTitleImage(ResourceManager.getPluginImage("about/velvonor250.png"));
		setMessage("Envie-nos a sua solicitação.");
		setTitle("Solicitação");
		Composite container = (Composite) super.createDialogArea(parent);

		Section sctnSolicitacao = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnSolicitacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnSolicitacao);
		sctnSolicitacao.setExpanded(true);

		Composite composite = formToolkit.createComposite(sctnSolicitacao, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnSolicitacao.setClient(composite);
		// Three columns, so each row is a label followed by either the two radio buttons or an
		// input spanning the other two cells.
		composite.setLayout(new GridLayout(3, false));

		Label lblTipo = new Label(composite, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipo, true, true);
		lblTipo.setText("Tipo:");

		// Neither radio starts selected; buttonPressed treats any state where Erro is not selected
		// as Melhoria, so this button needs no field.
		Button btnMelhoria = new Button(composite, SWT.RADIO);
		formToolkit.adapt(btnMelhoria, true, true);
		btnMelhoria.setText("Melhoria");

		btnErro = new Button(composite, SWT.RADIO);
		formToolkit.adapt(btnErro, true, true);
		btnErro.setText("Erro");

		Label lblTtulo = new Label(composite, SWT.NONE);
		lblTtulo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTtulo, true, true);
		lblTtulo.setText("Título:");

		txtTitulo = new Text(composite, SWT.BORDER);
		txtTitulo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtTitulo, true, true);

		Label lblDescrio = new Label(composite, SWT.NONE);
		lblDescrio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescrio, true, true);
		lblDescrio.setText("Descrição:");

		txtDescricao = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		GridData gdTxtDescricao = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// A height hint of 138 pixels gives the multi-line description a usable starting height,
		// while the grid can still grow it.
		gdTxtDescricao.heightHint = 138;
		txtDescricao.setLayoutData(gdTxtDescricao);
		formToolkit.adapt(txtDescricao, true, true);

		// Three empty labels fill one extra row of three cells below the description.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The OK slot is relabelled Enviar and made the default button, so pressing Enter goes
		// through the OK path in buttonPressed.
		Button btnEnviar = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		btnEnviar.setImage(ResourceManager.getPluginImage("funcoes/enviar_email16.png"));
		btnEnviar.setText("Enviar");
		Button btnCancel = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		btnCancel.setImage(ResourceManager.getPluginImage("funcoes/deletarCancelar16.png"));
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(450, 410);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// isEmpty rejects only zero-length text, so a title of spaces passes; returning before
			// super.buttonPressed keeps the dialog open with the error in the title area.
			if (txtTitulo.getText().isEmpty()) {
				setErrorMessage("Preencha o título da solicitação!");
				return;
			} else if (txtDescricao.getText().isEmpty()) {
				setErrorMessage("Preencha a descrição da solicitação!");
				return;
			} else {
				String tipo = btnErro.getSelection() ? "Erro" : "Melhoria";

				// Phone and email are written as empty strings when null, while the company name,
				// CNPJ, version and user name are appended as returned.
				String mensagem = new StringBuilder("SOLICITAÇÃO DE CLIENTE!\n\n").append("Esta é uma mensagem automática gerada pelo sistema. Cliente enviou uma solicitação.\n\n")
 .append("--------------------------------------------------------------------------------------------------------------------------------------------------------------------\n")
						.append("Cliente: ").append(EmpresaHelper.getEmpresaLogada().getRazaoSocial()).append(" - ").append(EmpresaHelper.getEmpresaLogada().getCnpj()).append("\n").append("Versão: ")
						.append(VersaoHelper.getVersao()).append("\n").append("Usuário: ").append(UsuarioHelper.getUsuarioLogado().getNome()).append(".").append("\n").append("Telefone: ")
						.append(EmpresaHelper.getEmpresaLogada().getTelefone() != null ? EmpresaHelper.getEmpresaLogada().getTelefone() : "").append("\n").append("Email: ")
						.append(EmpresaHelper.getEmpresaLogada().getEmail() != null ? EmpresaHelper.getEmpresaLogada().getEmail() : "").append("\n")
						.append("--------------------------------------------------------------------------------------------------------------------------------------------------------------------\n\n")
						.append("TIPO: ").append(tipo).append("\n").append("TITULO: ").append(txtTitulo.getText()).append("\n")
						.append("DESCRICAO: ").append(txtDescricao.getText()).append("\n").append("\n").append("Entre em contato com o cliente para maiores informações.").toString();

				// enviarEmail only schedules a Job, so it returns at once and super.buttonPressed
				// closes the dialog before the email has been sent.
				enviarEmail(mensagem);
			}
		}
		// Cancel and any other button reach the base handling directly; OK reaches it only after
		// both checks pass.
		super.buttonPressed(buttonId);
	}

	private static void enviarEmail(final String mensagem) {

		Job job = new Job("Enviando solicitação...") {

			// When cancellation of this job is requested, canceling() throws
			// OperationCanceledException on the thread that asked for it.
			protected void canceling() {
				throw new OperationCanceledException("Operação cancelada");
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// UNKNOWN makes the progress indeterminate, because the send reports no steps.
				monitor.beginTask("Enviando email com solicitação...", IProgressMonitor.UNKNOWN);
				try {
					// Code inside the mail send that loads classes or resources through the thread
					// context class loader then resolves them with this class's loader on the
					// worker thread.
					Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
					EmailHelper.enviarEmailSolicitacaoCliente(mensagem);
				} catch (MessagingException e1) {
					log.error("Erro ao enviar email: falha no envio", e1);
					return MessageHelper.createExceptionStatus("Não foi possível enviar o email devido a um erro interno", e1);
				} catch (OperationCanceledException e) {
					log.error("Erro ao cancelar operação: " + e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar o email devido a um erro interno", e);
				} catch (GeneralSecurityException e) {
					log.error("Erro ao buscar propriedades para envio de e-mail", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar o email devido a um erro interno", e);
				} finally {
					monitor.done();
				}
				// The shared OK_STATUS constant is returned so that the listener's equals check
				// matches it.
				return Status.OK_STATUS;
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {

			public void done(IJobChangeEvent event) {
				// done runs off the UI thread, so the success popup is posted with asyncExec to
				// the display's UI thread.
				if (event.getResult().equals(Status.OK_STATUS)) {
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							MessageHelper.openInformation("Solicitação enviada com sucesso!");
						}
					});
				}
			}
		});
		// Not a user job, so the platform runs it in the background without opening a progress
		// dialog for it.
		job.setUser(false);
		job.schedule();
	}
}
