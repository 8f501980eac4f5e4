/*
 * Takes a problem description from the user and sends it, together with the full text of a log
 * file under the user's home folder, through the API client's sendErrorTask. okPressed refuses a
 * blank description or a missing file. It then calls enviarLog, which only schedules a background
 * Job, and the dialog closes at once. The job reads the file, makes the call, and turns any errors
 * that this call added into an error status. A listener shows a success message only when the job
 * ends OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.api.ReasonErrorTaskEnum;
import br.com.velvonor.ecf.api.VelvonorApi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Envia o arquivo de log do sistema (o mesmo que a tela Visualizar Log mostra) ao suporte, pela
 * API da Velvonor, junto com a descrição do problema informada pelo usuário. O envio roda em um
 * job e o diálogo fecha assim que ele é agendado.
 */
public class LogSenderDialog extends VelvonorDialog {

	private static Logger log = Logger.getLogger(LogSenderDialog.class);

	/**
	 * The path is built once for each dialog instance from the user.home property. The same File
	 * is shown in the form, checked in okPressed and read by the job.
	 */
	private final File arquivoLog = new File(System.getProperty("user.home") + "/.velvonor/ecf.log");
	/**
	 * This is kept as a field because okPressed reads it after createDialogArea has built it.
	 */
	private Text txtDescricao;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// The grid has two columns: a right-aligned label, then its field.
		container.setLayout(new GridLayout(2, false));

		Label lblArquivo = new Label(container, SWT.NONE);
		lblArquivo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblArquivo.setText("Arquivo:");

		Text txtArquivo = new Text(container, SWT.BORDER);
		// The field is read-only and only shows the absolute path of the file that will be sent.
		txtArquivo.setEditable(false);
		txtArquivo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtArquivo.setText(arquivoLog.getAbsolutePath());

		Label lblDescricao = new Label(container, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		lblDescricao.setText("Descrição:");

		txtDescricao = new Text(container, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		GridData gdTxtDescricao = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// The 120-pixel height hint sets the starting height; the field still grows with the
		// dialog because it fills in both directions.
		gdTxtDescricao.heightHint = 120;
		txtDescricao.setLayoutData(gdTxtDescricao);
		// The hint text appears only while the field is empty.
		txtDescricao.setMessage("Descreva o que aconteceu antes do erro");

		return container;
	}

	@Override
	protected void okPressed() {
		// Whitespace-only text counts as blank. setErrorMessage keeps the dialog open because
		// super.okPressed is never reached.
		if (txtDescricao.getText().trim().isEmpty()) {
			setErrorMessage("Descreva o problema antes de enviar o log!");
			return;
		}
		// Existence is checked on the UI thread. If the file cannot be read later, the job's
		// IOException branch reports it.
		if (!arquivoLog.exists()) {
			setErrorMessage("O arquivo de log não foi encontrado: " + arquivoLog.getAbsolutePath());
			return;
		}
		// The untrimmed text is sent. enviarLog returns as soon as the job is scheduled, so the
		// dialog closes without waiting for the upload.
		enviarLog(txtDescricao.getText());
		super.okPressed();
	}

	private void enviarLog(final String descricao) {
		Job job = new Job("Enviando log ao suporte...") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// UNKNOWN total work gives an indeterminate progress indicator.
				monitor.beginTask("Enviando log ao suporte...", IProgressMonitor.UNKNOWN);
				try {
					// The whole file is loaded into memory and decoded with the platform default
					// charset.
					String conteudoLog = new String(Files.readAllBytes(arquivoLog.toPath()));
					VelvonorApi api = new VelvonorApi();
					// A lista de erros da API é compartilhada: só contam os que este envio acrescentou.
					int errosAntes = api.getErros().size();
					api.sendErrorTask(EmpresaHelper.getEmpresaLogada(), descricao, conteudoLog, ReasonErrorTaskEnum.ERRO);
					List<String> erros = api.getErros();
					// For example, 2 errors before the call and 3 after gives subList(2, 3), which
					// holds only the new message; several new messages are joined with newlines
					// into the status text.
					if (erros.size() > errosAntes) {
						return MessageHelper.createExceptionStatus(String.join("\n", erros.subList(errosAntes, erros.size())), null);
					}
				} catch (IOException e) {
					log.error("Erro ao ler o arquivo de log", e);
					return MessageHelper.createExceptionStatus("Não foi possível ler o arquivo de log", e);
				} finally {
					// finally also runs on the early returns, so done is called on every path.
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Only an OK result produces a message here. done may run outside the UI thread,
				// so the message box is opened through asyncExec.
				if (event.getResult().isOK()) {
					Display.getDefault().asyncExec(() -> MessageHelper.openInformation("Log enviado com sucesso!"));
				}
			}
		});
		// setUser(true) marks the job as started by the user, so the platform shows its progress.
		job.setUser(true);
		job.schedule();
	}

	@Override
	protected Point getInitialSize() {
		// The fixed starting size is 480 by 360 pixels.
		return new Point(480, 360);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Vendara :: Enviar log");
	}

	@Override
	public String getTitleDialog() {
		return "Enviar log";
	}

	@Override
	public String getMessageDialog() {
		return "Envie o log do sistema ao suporte";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("log/log32.png");
	}
}
