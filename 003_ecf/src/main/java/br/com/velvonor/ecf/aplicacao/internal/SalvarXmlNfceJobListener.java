/*
 * Listener attached to the XML generation job for a consumer invoice. When the job ends, it copies
 * the generated XML and the QR code address from the job's return onto the note and saves the note
 * on the UI thread. The three fields are fixed at construction, so each listener serves one job
 * and one note.
 */
package br.com.velvonor.ecf.aplicacao.internal;

import br.com.velvonor.ecf.aplicacao.services.NotaFiscalConsumidorService;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.telas.jobs.nfce.GerarXmlJob;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoLoteNFC;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

class SalvarXmlNfceJobListener extends JobChangeAdapter {
	private final GerarXmlJob job;
	private final NotaFiscalConsumidor notaConsumidor;
	private final NotaFiscalConsumidorService nfcService;

	SalvarXmlNfceJobListener(GerarXmlJob job, NotaFiscalConsumidor notaConsumidor, NotaFiscalConsumidorService nfcService) {
		this.job = job;
		this.notaConsumidor = notaConsumidor;
		this.nfcService = nfcService;
	}

	@Override
	public void done(IJobChangeEvent event) {
		// done fires for every outcome of the job, so the note is saved even when the job produced
		// no return and the XML and QR fields are left unchanged.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				IRetornoLoteNFC retorno = job.getRetorno();
				if (retorno != null) {
					notaConsumidor.setConteudoXml(retorno.getConteudoXml());
					notaConsumidor.setChaveConsultaQRCode(retorno.getUrlQRCode());
				}
				// When present, the XML content and the QR code address are stored on the note
				// before it is saved.
				nfcService.saveOrUpdate(notaConsumidor);
			}
		});
	}
}
