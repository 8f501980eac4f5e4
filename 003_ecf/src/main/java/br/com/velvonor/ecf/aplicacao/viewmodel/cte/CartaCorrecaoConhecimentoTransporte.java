/*
 * Issues a correction letter for a CT-e. It first checks the certificate and asks for confirmation
 * if a letter already exists. A dialog then collects the letter into a service object, and a
 * background job sends it. When the job ends, the result is handled later on the UI thread. A
 * non-OK result logs the return code and shows error dialogs. An OK result saves the letter,
 * offers to send it by e-mail, opens the report and notifies success.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.cte;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowCartaCorrecaoConhecimentoTransporteCommand;
import br.com.velvonor.ecf.aplicacao.cte.AssinadorCte;
import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.CartaCorrecaoCteService;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.cce.CartaCorrecaoCte;
import br.com.velvonor.ecf.telas.dialogs.EmitirCartaCorrecaoCteDialog;
import br.com.velvonor.ecf.telas.jobs.cte.EmitirCartaCorrecaoCteJob;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

public class CartaCorrecaoConhecimentoTransporte {

	private static Logger log = Logger.getLogger(CartaCorrecaoConhecimentoTransporte.class);
	private Cte cte;
	private AssinadorCte assinador;
	/**
	 * Used only to e-mail the letter after a successful send.
	 */
	private ConhecimentoTransporteViewModel viewModel = new ConhecimentoTransporteViewModel();

	public CartaCorrecaoConhecimentoTransporte(Cte cte) {
		this.cte = cte;
		this.assinador = new AssinadorCte();
	}

	public void emitirCartaCorrecao() {
		// Validation has already shown its message or asked its question, so a non-OK status just
		// stops here.
		if(!validarCartaCorrecao(cte).isOK()){
			return;
		}
		EmitirCartaCorrecaoCteDialog dialog = new EmitirCartaCorrecaoCteDialog(cte);
		
		if (dialog.open() == Window.OK) {
			String name = "Emitindo carta de correção";
			// The dialog's service holds the letter; the same instance is sent by the job and, on
			// success, saved.
			final CartaCorrecaoCteService servico = dialog.getServico();
			
			final EmitirCartaCorrecaoCteJob job = new EmitirCartaCorrecaoCteJob(name, assinador, 
					ConhecimentoTransporteViewModel.getConfiguracoesCTe(cte), servico);
			
			job.addJobChangeListener(new JobChangeAdapter() {

				public void done(final IJobChangeEvent event) {
					// asyncExec queues the handling on the UI thread and returns at once, so the
					// job finishes without waiting for the dialogs.
					Display.getDefault().asyncExec(new Runnable() {

						public void run() {

							if (!event.getResult().equals(Status.OK_STATUS)) {
								
								// On a non-OK result this reads the code and message from the
								// job's reception reply.
								String codigo = job.getRetornoRecepcao().getInfEvento().getCStat();
								String mensagem = job.getRetornoRecepcao().getInfEvento().getXMotivo();
								
								if("135".equals(job.getRetornoRecepcao().getInfEvento().getCStat())){
									codigo = job.getRetornoRecepcao().getInfEvento().getCStat();
									mensagem = job.getRetornoRecepcao().getInfEvento().getXMotivo();
								}
								
								// Severity 4 is IStatus.ERROR. Other non-OK severities skip the
								// multi-status dialog but are still logged and get the error
								// dialog below.
								if (event.getResult().getSeverity() == 4) {
									MessageHelper.openMultiStatus(event.getResult().getSeverity(), "Emissão de carta de correção.", "Erro no processamento do lote da carta de correção.",
											"Código do erro: " + codigo, "Mensagem do erro: " + mensagem);
								}
								
								log.error(new StringBuilder("Ocorreu um erro: ").append(codigo).append(" - ").append(event.getResult().getMessage())
										.toString());
								
								
								// The error message is shown through a separate UIJob, so on an
								// error the user may see two dialogs in turn.
								new UIJob("") {
									@Override
									public IStatus runInUIThread(IProgressMonitor monitor) {
										MessageHelper.openErrorStatus("Ocorreu um erro ao emitir a carta de correção", event.getResult().getMessage());
										return Status.OK_STATUS;
									}
								}.schedule();

							} else {
								// The letter is saved only after a successful send, so a failed
								// attempt leaves no stored letter.
								servico.salvar();
								if(MessageHelper.openQuestionWarnYesNo("Deseja enviar a carta de correção por e-mail?") == IDialogConstants.YES_ID){
									viewModel.enviarCartaCorrecaoEmail(cte);
								}
								// The report opens whether or not the e-mail was sent.
								gerarRelatorioCartaCorrecao(cte);
								NotifierHelper.notifySuccess("Carta de correção", "Carta de correção emitida com sucesso.");
							}
						}
					});
				}
			});

			job.setUser(true);
			job.schedule();
		}
	}

	/**
	 * The certificate is checked before the existing-letter lookup, so a certificate failure stops
	 * validation before any question is asked.
	 */
	private IStatus validarCartaCorrecao(Cte cte) {
		try {
			CertificadoHelper.validarCertificado();
			CartaCorrecaoCteService servico = new CartaCorrecaoCteService();
			CartaCorrecaoCte cartaExistente = servico.getCartaCorrecaoFrom(cte);
			if(cartaExistente != null){
				// An existing letter does not block a new one; only an answer other than "Sim" (YES_ID)
				// stops it.
				if(MessageHelper.openQuestionYesNo("Já existe uma carta de correção para este conhecimento. Deseja emitir outra?") != IDialogConstants.YES_ID){
					return Status.CANCEL_STATUS;
				}
			}
			return Status.OK_STATUS;
		} catch (ExpiredCertificateException ex) {
			MessageHelper.openErrorStatus("Certificado digital está vencido", ex.getMessage());
			log.error("Certificado digital está vencido.", ex);
			return Status.CANCEL_STATUS;
		} catch (NoCertificateException ex) {
			MessageHelper.openErrorStatus("Não encontrado o certificado digital", ex.getMessage());
			log.warn("Não foi encontrado nenhum certificado digital cadastrado.", ex);
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Static so it can open the report without an instance. A command failure is printed to
	 * standard error, not logged.
	 */
	public static void gerarRelatorioCartaCorrecao(Cte cte){
		try {
			new ShowCartaCorrecaoConhecimentoTransporteCommand(cte).execute(null);
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
	
	public Cte getCte() {
		return this.cte;
	}

	public void setCte(Cte cte) {
		this.cte = cte;
	}
}
