/*
 * Background job that asks GeradorBoletoAPI for a ZIP from gerarZipBoletoSeparadoPorSacado for the
 * given slips and copies it to the path in caminho. Errors from rendering or copying are logged
 * and become CANCEL_STATUS.
 */
package br.com.velvonor.ecf.telas.jobs.boleto;

import br.com.velvonor.boletos.GeradorBoletoAPI;
import br.com.velvonor.boletos.common.Boleto;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

import net.sf.jasperreports.engine.JRException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class GerarBoletoZipJob extends Job {

	private Logger log = Logger.getLogger(GerarBoletoZipJob.class);
	
	/**
	 * Holds the copied ZIP, not a PDF, and getZip returns it. It is null until run reaches the
	 * copy, and because it is assigned before copying it is also set when the copy fails.
	 */
	private File pdf;
	
	private Boleto[] boletos;

	private GeradorBoletoAPI boletoAPI;

	private String caminho;

	public GerarBoletoZipJob(GeradorBoletoAPI boletoAPI, String caminho, Boleto... boletos) {
		super("Gerando pdf dos boletos...");
		this.boletos = boletos;
		this.boletoAPI = boletoAPI;
		this.caminho = caminho;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			File arquivo = boletoAPI.gerarZipBoletoSeparadoPorSacado(boletos);
			pdf = new File(caminho);
			Files.copy(arquivo, pdf);
		} catch (JRException e) {
			log.error("Erro ao gerar boleto", e);
			return Status.CANCEL_STATUS;
			
		} catch (IOException ex) {
			log.error("Erro ao gerar boleto", ex);
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	public File getZip() {
		return pdf;
	}

}
