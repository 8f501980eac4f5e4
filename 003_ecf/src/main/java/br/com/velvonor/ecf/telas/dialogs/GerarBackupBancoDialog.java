/*
 * Lets the user pick a folder, file name and reason, then builds a database backup in a background
 * job and, if chosen, uploads a copy by FTP. The folder comes from the saved backup parameters or
 * the Destino button and is held both in caminho and in the disabled txtLocalBackup. okPressed
 * joins the folder and file name into localBackup and calls gerarBackup. The job's completion
 * listener returns to the UI thread, reports success, schedules the FTP job when the checkbox is
 * ticked and only then closes the dialog, so a failed backup leaves it open. localBackup and
 * motivo are shared with the jobs and must be set before gerarBackup runs.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.backup.BackupDB;
import br.com.velvonor.ecf.aplicacao.backup.FtpJob;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class GerarBackupBancoDialog extends VelvonorDialog {

	private Text txtLocalBackup;
	private Text txtNomeArquivo;
	/**
	 * Starts as the saved default folder when the dialog object is built; okPressed checks it, but
	 * the path used for the file is read from txtLocalBackup.
	 */
	private String caminho = EmpresaHelper.getParametrosBackup().getCaminhoPadraoBackup();
	/**
	 * Fallback reason passed to BackupDB when txtMotivo is left blank.
	 */
	private String motivo = "Gerado backup manualmente";
	private boolean achouErro = false;
	/**
	 * Mirrors the FTP checkbox; read in the backup job's completion handler to decide whether to
	 * upload.
	 */
	private boolean enviarFtp = false;

	/**
	 * Create the dialog.
	 */
	public GerarBackupBancoDialog() {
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
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(3, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblLocal = new Label(container, SWT.NONE);
		lblLocal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLocal.setText("Local do backup");

		txtLocalBackup = new Text(container, SWT.BORDER);
		// Disabled so the folder changes only through the Destino button, which updates both this
		// field and caminho.
		txtLocalBackup.setEnabled(false);
		txtLocalBackup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtLocalBackup.setToolTipText("Local (diretório) onde será salvo o backup gerado");

		btnDestino = new Button(container, SWT.NONE);
		btnDestino.setImage(ImageCache.getImage("funcoes/selecionar16.png"));
		btnDestino.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				FileDialog fd = new FileDialog(ShellHelper.getModalShell(), SWT.SAVE);
				fd.setText("Selecione o diretório para salvar o arquivo.");
				fd.setFilterExtensions(new String[] { "*.backup" });
				fd.setFileName(txtNomeArquivo.getText());
				fd.open();

				// Only the folder of the save dialog is kept; a file name typed there is not
				// copied into txtNomeArquivo. The separator is appended so okPressed can join
				// folder and name directly, e.g. /home/u/bk becomes /home/u/bk/ and then
				// /home/u/bk/x.backup.
				if (!fd.getFilterPath().isEmpty()) {
					caminho = fd.getFilterPath() + File.separatorChar;

					txtLocalBackup.setText(caminho);
				}

			}
		});
		btnDestino.setText("Destino");
		btnDestino.setToolTipText("Selecione o diretório (local) onde será salvo o backup gerado");

		Label lblNomeDoArquivo = new Label(container, SWT.NONE);
		lblNomeDoArquivo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNomeDoArquivo.setText("Nome do arquivo");

		txtNomeArquivo = new Text(container, SWT.BORDER);
		txtNomeArquivo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				// Appends the extension only when it is missing anywhere in the text, e.g. bk
				// becomes bk.backup, while bk.backup.old is left as is.
				if (!txtNomeArquivo.getText().contains(".backup")) {
					txtNomeArquivo.setText(txtNomeArquivo.getText() + ".backup");
				}
			}
		});
		txtNomeArquivo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtNomeArquivo.setToolTipText("O nome do arquivo de backup");

		Label lblMotivo = new Label(container, SWT.NONE);
		lblMotivo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMotivo.setText("Motivo");

		txtMotivo = new Text(container, SWT.BORDER);
		txtMotivo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtMotivo.setMessage("Motivo de gerar o backup. Ex: Gerando backup para formatar PC");
		txtMotivo.setToolTipText("Qual o motivo de gerar o backup. Ex: Gerando backup para formatar PC");
		
		// Empty label fills the first of the three grid columns so the checkbox lines up under the
		// text fields; the label after the checkbox fills the third column.
		new Label(container, SWT.NONE);
		
		btnEnviarCopiaFtp = new Button(container, SWT.CHECK);
		btnEnviarCopiaFtp.setText("Enviar cópia do backup para o FTP");
		btnEnviarCopiaFtp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setEnviarFtp(btnEnviarCopiaFtp.getSelection());
			}
		});
		btnEnviarCopiaFtp.setToolTipText("Caso marcada esta opção, será enviado um cópia do backup gerado para o FTP da German Tech");
		btnEnviarCopiaFtp.setSelection(EmpresaHelper.getParametrosBackup().isGuardarBackupFtp());
		// setSelection does not fire a selection event, so the flag is set directly to match the
		// saved default.
		setEnviarFtp(EmpresaHelper.getParametrosBackup().isGuardarBackupFtp());
		
		new Label(container, SWT.NONE);
		
		// Setting the text in code does not trigger focusLost, which is why okPressed appends
		// .backup itself when it is missing.
		txtNomeArquivo.setText(BackupDB.getNomePadraoHora());
		if (!StringUtils.isEmpty(EmpresaHelper.getParametrosBackup().getCaminhoPadraoBackup())) {
			txtLocalBackup.setText(EmpresaHelper.getParametrosBackup().getCaminhoPadraoBackup());
		} else {
			txtLocalBackup.setText("");
		}

		// Button para Gerar Backup
		setTextoOk("Gerar");
		// These values are stored in the base class and read when it builds the button bar, which
		// JFace does after createDialogArea, so setting them here still takes effect.
		setImagemOk(ImageCache.getImage("backup/backup16.png"));

		return area;
	}

	/**
	 * Full path of the backup file, built by okPressed and read later by the backup job, its
	 * completion handler and the FTP job; it stays null until okPressed has accepted the input.
	 */
	private String localBackup;

	/**
	 * Replaces the base okPressed without calling super, so OK neither closes the dialog nor
	 * notifies OkCancelListeners; closing happens only after the backup job succeeds.
	 */
	@Override
	protected void okPressed() {
		// caminho starts as the saved default folder and is replaced only by the Destino button,
		// so a null or empty value here means no default was set and no folder was picked.
		if (txtNomeArquivo.getText().isEmpty() || StringUtils.isEmpty(caminho)) {
			NotifierHelper.notifyWarn("Atenção!", "Informe destino do backup!");
		} else {

			// With the folder text /bk/ and the name x this gives /bk/x, which the check below
			// extends to /bk/x.backup.
			localBackup = txtLocalBackup.getText() + txtNomeArquivo.getText();
			// o nome do arquivo normalmente ja recebe a extensao ao perder o foco
			if (!localBackup.endsWith(".backup")) {
				localBackup = localBackup + ".backup";
			}
			if (StringUtils.isBlank(localBackup)) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Não foi informado o local do backup");
			} else {

				// A blank reason keeps the current motivo, which starts as the default text.
				if (StringUtils.isNotBlank(txtMotivo.getText())) {
					motivo = txtMotivo.getText();
				}

				gerarBackup();
			}
		}

	}

	/**
	 * Runs BackupDB off the UI thread with the current localBackup and motivo; the IStatus it
	 * returns decides what the completion handler does.
	 */
	public void gerarBackup() {
		Job job = new Job("Gerando backup do banco") {

			@Override
			protected void canceling() {
				throw new OperationCanceledException("Operação cancelada");
			}

			@Override
			protected IStatus run(final IProgressMonitor monitor) {

				monitor.beginTask("Processando dados para gerar backup do banco de dados", IProgressMonitor.UNKNOWN);

				BackupDB geradorBackup = new BackupDB(localBackup, motivo);

				return geradorBackup.gerarBackup();
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				// done runs on a worker thread, so the message box, the FTP start and close() are
				// posted to the display thread.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {

						// On a status that is not OK nothing happens here and the dialog stays
						// open for another attempt.
						if (event.getResult().isOK()) {
							MessageHelper.openInformation("O backup do banco de dados foi gerado com sucesso na pasta: " + localBackup);

							if (enviarFtp) {
								enviarParaFtp();
							}
							// The FTP job is only scheduled, so the dialog closes without waiting
							// for the upload.
							close();
						}
					}

				});
			}
		});

		// A non-user job runs without the modal progress dialog; the FTP job below is marked as a
		// user job instead.
		job.setUser(false);
		job.schedule();
	}

	private void enviarParaFtp() {
		// localBackup is passed when the job is built, so the upload uses the path of the backup
		// just generated.
		FtpJob jobFtp = new FtpJob("Enviando backup para o FTP", localBackup);
		jobFtp.addJobChangeListener(new JobChangeAdapter() {
			public void done(final IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						// Only success is reported here; a failed upload produces no message from
						// this listener.
						if (event.getResult().isOK()) {
							NotifierHelper.notifySuccess("Enviado com sucesso", "O backup do banco de dados foi enviado ao FTP da VelvoNor com sucesso!");
						}
					}

				});
			}
		});

		jobFtp.setUser(true);
		jobFtp.schedule();
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// The base class keeps this width and treats the height as a minimum.
		return new Point(530, 290);
	}

	public boolean isAchouErro() {
		return achouErro;
	}

	public void setAchouErro(boolean achouErro) {
		this.achouErro = achouErro;
	}

	public boolean isEnviarFtp() {
		return enviarFtp;
	}

	public void setEnviarFtp(boolean enviarFtp) {
		this.enviarFtp = enviarFtp;
	}

	@Override
	public String getTitleDialog() {
		return "Gerar backup do banco de dados";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione o nome do arquivo e local onde será salvo o backup após gerado";
	}

	@Override
	public Image getImageDialog() {
		return ImageCache.getImage("backup/backupBancoDados32.png");
	}

	private Button btnEnviarCopiaFtp;
	private Text txtMotivo;
	private Button btnDestino;
}
