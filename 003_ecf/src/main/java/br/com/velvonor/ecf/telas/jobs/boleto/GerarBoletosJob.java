/*
 * Background job that renders the given slips into one JasperPrint, as a first print or, when
 * reimprimir is true, as a second copy. Slips are ordered by due date before rendering. The caller
 * reads the result through getJasperPrint once the job has finished.
 */
package br.com.velvonor.ecf.telas.jobs.boleto;

import br.com.velvonor.boletos.GeradorBoletoAPI;
import br.com.velvonor.boletos.common.Boleto;

import java.io.IOException;
import java.util.Arrays;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class GerarBoletosJob extends Job {

	private Logger log = Logger.getLogger(GerarBoletosJob.class);

	private JasperPrint jprint;

	private Boleto[] boletos;

	private GeradorBoletoAPI boletoAPI;

	/**
	 * False for the two-argument constructor; only the constructor taking a boolean can select
	 * second-copy rendering.
	 */
	private boolean reimprimir = false;

	public GerarBoletosJob(GeradorBoletoAPI boletoAPI, Boleto... boletos) {
		super("Gerando boletos...");
		this.boletos = boletos;
		this.boletoAPI = boletoAPI;
	}

	public GerarBoletosJob(boolean reimprimir, GeradorBoletoAPI boletoAPI, Boleto... boletos) {
		super("Gerando boletos...");
		this.boletos = boletos;
		this.boletoAPI = boletoAPI;
		this.reimprimir = reimprimir;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			// Sorts ascending by due date into a new array that replaces the field, so slips due
			// on the 20th, 5th and 12th print as 5th, 12th, 20th, and the caller's array keeps its
			// order.
			boletos = Arrays.stream(boletos)
					.sorted((b1, b2) -> b1.getDataVencimento().compareTo(b2.getDataVencimento()))
					.toArray(size -> new Boleto[size]);
			if (reimprimir) {
				jprint = boletoAPI.gerarSegundaViaJasperPrint(boletos);
			} else {
				jprint = boletoAPI.gerarBoletoJasperPrint(boletos);
			}
		} catch (JRException e) {
			log.error("Erro ao gerar boleto", e);
			return Status.CANCEL_STATUS;

		} catch (IOException ex) {
			log.error("Erro ao gerar boleto", ex);
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	public JasperPrint getJasperPrint() {
		return jprint;
	}
}
