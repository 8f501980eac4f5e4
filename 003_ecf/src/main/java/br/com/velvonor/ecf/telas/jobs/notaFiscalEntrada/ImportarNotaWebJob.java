/*
 * Runs as a background job that imports one NF-e by its access key through NFeImporter. Whenever
 * the importer needs captcha text, it opens a captcha window on the UI thread. A successful result
 * is kept for getRetornoNotaImport. Failures become statuses: an invalid captcha or note gives
 * WARNING, a cancel gives INFO, a runtime error whose message contains "timed out" gives an
 * exception status, and any other error gives an error status.
 */
package br.com.velvonor.ecf.telas.jobs.notaFiscalEntrada;

import br.com.velvonor.ecf.aplicacao.exceptions.CancelledException;
import br.com.velvonor.ecf.aplicacao.exceptions.CaptchaLoadingException;
import br.com.velvonor.ecf.aplicacao.exceptions.TimedOutImportacaoNotaFiscalException;
import br.com.velvonor.ecf.aplicacao.helpers.CaptchaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.importacao.application.NFeImporter;
import br.com.velvonor.importacao.web.exception.InvalidCaptchaException;
import br.com.velvonor.importacao.web.exception.InvalidNFeException;
import br.com.velvonor.importacao.web.shared.CaptchaTextProvider;
import br.com.velvonor.importacao.web.shared.nfe.NotaFiscalImportResult;

import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ImportarNotaWebJob extends Job {

	private Logger 	log = Logger.getLogger(ImportarNotaWebJob.class);
	private NotaFiscalImportResult retornoNotaImport;
	private String chaveAcesso;

	public ImportarNotaWebJob(String name, String chaveAcesso) {
		super(name);

		this.chaveAcesso = chaveAcesso;
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {

		monitor.beginTask("Importando nota fiscal (aguardando resposta da receita)",IProgressMonitor.UNKNOWN);

		try {
			// captcha(monitor) is evaluated before importar starts, so the "waiting for captcha"
			// subtask shows first. The provider it returns is invoked later by the importer.
			NotaFiscalImportResult res = NFeImporter.importar(chaveAcesso, captcha(monitor), monitor, 30);
			
			if(monitor.isCanceled())
				this.cancelaJob();
			
			monitor.subTask("Esta operação pode levar alguns minutos. Aguarde!");
			
			// Assigned only on a successful import; after any failure the field keeps its previous
			// value, null on a first run.
			this.retornoNotaImport = res;

		} catch (InvalidCaptchaException | InvalidNFeException e) {
			return MessageHelper.createStatus(IStatus.WARNING, e.getLocalizedMessage());
		} catch (CancelledException e) {
			return MessageHelper.createStatus(IStatus.INFO, e.getLocalizedMessage());
		} catch(RuntimeException e){
			this.log.error("Erro ao realizar a importação da nota com chave de acesso ["+this.chaveAcesso+"].", e);
			
			// A timeout is recognised only by that substring in the message; the null check avoids
			// a NullPointerException on exceptions without a message.
			if(e.getMessage() != null && e.getMessage().contains("timed out")){
				return MessageHelper.createExceptionStatus("Erro ao importar: Tempo de consulta esgotado", new TimedOutImportacaoNotaFiscalException());
			}
			
			return MessageHelper.createErrorStatus("Ocorreu um erro ao importar a nota. Erro: "+e.getLocalizedMessage());
		} catch (Exception e) {
			this.log.error("Ocorreu um erro:"+e.getMessage());
			return MessageHelper.createErrorStatus("Ocorreu um erro ao importar a nota. Erro: "+e.getLocalizedMessage());
		}

		return Status.OK_STATUS;
	}
	
	private IStatus cancelaJob(){
		this.cancel();
		
		return Status.CANCEL_STATUS;
	}

	public NotaFiscalImportResult getRetornoNotaImport() {
		return retornoNotaImport;
	}
	
	/**
	 * getCaptcha declares no checked exceptions, so both exceptions it throws are unchecked. A
	 * cancel in the window is rethrown as CancelledException, which run turns into an INFO status
	 * if it reaches it. Any other failure to show the window becomes CaptchaLoadingException.
	 */
	private CaptchaTextProvider captcha(final IProgressMonitor monitor){
		
		monitor.subTask("Aguardando a liberação do captcha");
		
		return new CaptchaTextProvider() {

			@Override
			public String getCaptcha(HttpClient client, HttpContext ctx, String src) {
				try {
					monitor.subTask("Informe o captcha!");
					
					return CaptchaHelper.showCaptchaWindowInUIThread(client, ctx, src);
				} catch (CancelledException e) {
					throw new CancelledException(e.getMessage(), e);
				} catch (Exception e) {
					throw new CaptchaLoadingException("Erro ao carregar o CAPTCHA.", e);
				}
			}

		};
	}

}
