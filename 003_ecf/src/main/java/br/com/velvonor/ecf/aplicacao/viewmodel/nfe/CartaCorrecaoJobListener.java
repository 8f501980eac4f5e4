/*
 * Handles the end of a correction-letter emission job, running all of its handling on the SWT
 * display thread. On a failed result it shows the job's return code and message when severity is
 * ERROR, logs the failure and schedules a UI job with a generic error dialog. On success it copies
 * the sent and returned XML from the job's return onto the letter, calls the service's salvar,
 * offers to e-mail the letter, generates the report and shows a success notification. It reaches
 * into the owning CartaCorrecaoNotaFiscal for its view model, note and logger.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.nfe;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.CartaCorrecaoService;
import br.com.velvonor.ecf.dominio.modelo.cartaCorrecaoV2.CartaCorrecao;
import br.com.velvonor.ecf.telas.jobs.nfe.EmitirCartaCorrecaoNfeJob;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoEvento;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

class CartaCorrecaoJobListener extends JobChangeAdapter {

	final CartaCorrecaoNotaFiscal cartaCorrecaoNotaFiscal;
	private final EmitirCartaCorrecaoNfeJob job;
	private final CartaCorrecao carta;
	private final CartaCorrecaoService servico;

	CartaCorrecaoJobListener(CartaCorrecaoNotaFiscal correcaoNotaFiscal, EmitirCartaCorrecaoNfeJob job,
			CartaCorrecao carta, CartaCorrecaoService servico) {

		this.cartaCorrecaoNotaFiscal = correcaoNotaFiscal;
		this.job = job;
		this.carta = carta;
		this.servico = servico;
	}

	@Override
	public void done(IJobChangeEvent event) {
		// Dialogs and notifications must run on the display thread, so asyncExec queues the whole
		// block there instead of running it in whichever thread reports the job's end.
		Display.getDefault().asyncExec(() -> {
			IRetornoEvento retorno = job.getRetorno();
			if (!event.getResult().isOK()) {

				// Other non-OK severities, such as CANCEL or WARNING, skip this detailed dialog
				// but are still logged and get the generic error below.
				if (event.getResult().getSeverity() == IStatus.ERROR) {
					MessageHelper.openMultiStatus(event.getResult().getSeverity(), "Emissão de carta de correção.",
							"Erro no processamento do lote da carta de correção.",
							"Código do erro: " + retorno.getCodigoRetorno(),
							"Mensagem do erro: " + retorno.getMensagemRetorno());
				}

				CartaCorrecaoNotaFiscal.log.error("Ocorreu um erro: " + event.getResult().getMessage());

				new UIJob("") {
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						MessageHelper.openErrorStatus("Ocorreu um erro ao emitir a carta de correção",
								event.getResult().getMessage());

						return Status.OK_STATUS;
					}
				}.schedule();
			} else {
				// The letter gets the XML before salvar and the report run later in this branch.
				carta.setXmlEnvio(retorno.getXmlEnvio());
				carta.setXmlRetorno(retorno.getXmlRetorno());

				servico.salvar();

				// Only a YES answer sends the e-mail; the report and success notice follow either
				// way.
				if (MessageHelper
						.openQuestionWarnYesNo("Deseja enviar a carta de correção por e-mail?") == IDialogConstants.YES_ID) {
					cartaCorrecaoNotaFiscal.viewModel.enviarCartaCorrecaoEmail(cartaCorrecaoNotaFiscal.notaFiscal);
				}
				CartaCorrecaoNotaFiscal.gerarRelatorioCartaCorrecao(cartaCorrecaoNotaFiscal.notaFiscal);

				NotifierHelper.notifySuccess("Carta de correção", "Carta de correção emitida com sucesso.");
			}
		});
	}
}
