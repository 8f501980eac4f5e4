/*
 * Shows a progress dialog while NFeImporter.importar fetches the note for one access key on a
 * worker thread with a 30-second limit. Failures are logged, not rethrown, and leave
 * getDocumentoImportado returning null, so callers check that value instead of catching
 * exceptions.
 */
package br.com.velvonor.importacao.telas.dialogs;

import br.com.velvonor.importacao.application.NFeImporter;
import br.com.velvonor.importacao.application.TipoConsulta;
import br.com.velvonor.importacao.web.shared.nfe.NotaFiscalImportResult;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Consulta de um documento pela chave com acompanhamento na tela: a NF-e é baixada da SEFAZ
 * (NFeImporter, sem captcha) e fica em getDocumentoImportado(); sem sucesso, ele é null.
 */
public class CaptchaGoogleDialog<T> extends ProgressMonitorDialog {

	private static Logger log = Logger.getLogger(CaptchaGoogleDialog.class);

	/**
	 * Seconds passed to NFeImporter.importar as its time limit.
	 */
	private static final int TEMPO_LIMITE = 30;

	private final String chaveAcesso;
	private final TipoConsulta tipoConsulta;
	private NotaFiscalImportResult documentoImportado;

	public CaptchaGoogleDialog(Shell parent, String chaveAcesso, TipoConsulta tipoConsulta) {
		super(parent);
		this.chaveAcesso = chaveAcesso;
		this.tipoConsulta = tipoConsulta;
	}

	@Override
	public int open() {
		try {
			// fork true runs the work off the UI thread; cancelable false means the dialog offers
			// no cancel.
			run(true, false, (IProgressMonitor monitor) -> {
				monitor.beginTask("Consultando a chave de acesso " + chaveAcesso + " (" + tipoConsulta + ")", IProgressMonitor.UNKNOWN);
				try {
					documentoImportado = NFeImporter.importar(chaveAcesso, null, monitor, TEMPO_LIMITE);
				} catch (Exception e) {
					log.warn("A consulta da chave " + chaveAcesso + " não trouxe o documento: " + e.getMessage());
					documentoImportado = null;
				} finally {
					monitor.done();
				}
			});
		} catch (Exception e) {
			log.error("Erro na consulta da chave " + chaveAcesso, e);
		}
		// Read documentoImportado after open returns, since run does not return until the task has
		// ended.
		return getReturnCode();
	}

	public NotaFiscalImportResult getDocumentoImportado() {
		return documentoImportado;
	}
}
