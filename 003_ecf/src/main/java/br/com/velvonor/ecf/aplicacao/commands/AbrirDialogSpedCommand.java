/*
 * Handles the SPED export. It first schedules a background job, then asks the user for period,
 * document type, folder and file name, and checks that the logged company has an accountant. For
 * the SPED type it writes the file in a second job. That job shares the nomeArquivo and gerador
 * fields with the handler. A job listener then shows a success message on the UI thread, but only
 * when generation ended with an OK status.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.sped.abs.GeradorSped;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.blocos.GeradorSpedFiscal;
import br.com.velvonor.ecf.telas.dialogs.SelecaoDataArquivosVendasPeriodoDialog;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.progress.UIJob;

public class AbrirDialogSpedCommand extends AbstractHandler {

	private String nomeArquivo;

	private GeradorSped gerador;

	private static Logger log = Logger.getLogger(AbrirDialogSpedCommand.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// The sync job is only scheduled, so the selection dialog opens without waiting for it to
		// finish.
		doJobSincronizar();

		SelecaoDataArquivosVendasPeriodoDialog sdd = new SelecaoDataArquivosVendasPeriodoDialog();

		if (sdd.open() != Window.OK)
			return null;

		if (EmpresaHelper.getEmpresaLogada().getContador() == null) {
			MessageHelper.openError("Contador não cadastrado",
					"Cadastro da empresa não possuí contador vinculado");
			return null;
		}

		// Any document type other than SPED skips this block and returns null without writing a
		// file.
		if (sdd.getTipoDoc().equals("SPED")) {

			String caminhoSped = sdd.getCaminho();
			nomeArquivo = sdd.getNomeArquivo() + ".txt";

			Job jobSped = new Job("Gerando SPED") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {

					try {
						monitor.subTask("Montando SPED");
						verificarCaminho(caminhoSped);

						// Folder and file name are joined with a slash. For example, folder
						// C:/sped and name jan give C:/sped/jan.txt.
						gerador = new GeradorSpedFiscal(sdd, caminhoSped + "/" + nomeArquivo, monitor);
						// Blocks are written before the file is closed. An exception at any step
						// is logged and becomes an ERROR status with its message.
						gerador.gerarBloco();
						gerador.fecharArquivo();

						monitor.done();
						return Status.OK_STATUS;
					} catch (Exception e) {
						e.printStackTrace();
						log.error(e);

						return new Status(IStatus.ERROR, "br.com.velvonor.ecf", e.getMessage());
					}
				}
			};

			// The listener is added after schedule; it still fires when the job ends, and the
			// success message is shown only if the job returned an OK status.
			jobSped.setUser(true);
			jobSped.schedule();
			jobSped.addJobChangeListener(new JobChangeAdapter() {

				public void done(IJobChangeEvent event) {
					
					// A non-OK result, such as the ERROR status from a failed generation,
					// suppresses the success message.
					if (!event.getResult().isOK())
						return;

					// done is not called on the UI thread, so the message dialog is opened from a
					// UIJob, which runs in the display thread.
					UIJob uiJob = new UIJob("Arquivo gerado") {

						public IStatus runInUIThread(IProgressMonitor monitor) {

							try {

								MessageHelper.openInformation(
										"Arquivo SPED salvo com sucesso em " + caminhoSped);

								
								return Status.OK_STATUS;
							} catch (Exception e) {
								log.error("Erro no Job: " + e.getMessage());

								return new Status(IStatus.ERROR, "br.com.velvonor.ecf", e.getMessage());
							}
						}
					};

					uiJob.schedule();
				}
			});

		}

		return null;
	}

	/**
	 * mkdirs also creates any missing parent folders and leaves an existing folder unchanged.
	 */
	private void verificarCaminho(String path) {
		new File(path).mkdirs();
	}

	/**
	 * Schedules a user-visible job that begins a task of unknown length, ends it at once and
	 * returns OK. Any exception is logged and returned as an ERROR status.
	 */
	protected void doJobSincronizar() {
		Job jobSincronizar = new Job("Sincronizando a base local") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Sincronizando a base...", IProgressMonitor.UNKNOWN);

					monitor.done();
					return Status.OK_STATUS;
				} catch (Exception e) {
					log.error("Ocorreu um erro ao sincronizar a base local", e);
					return new Status(IStatus.ERROR, "br.com.velvonor.ecf", e.toString());
				}
			}
		};

		jobSincronizar.setUser(true);
		jobSincronizar.schedule();
	}

}
