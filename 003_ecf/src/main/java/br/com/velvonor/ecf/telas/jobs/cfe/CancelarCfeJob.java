/*
 * Cancels an issued CF-e on the SAT: builds the cancellation XML for the coupon, sends it with the
 * coupon's access key and keeps the device's answer in retornoSAT. Failures come back as an error
 * IStatus, not as exceptions.
 */
package br.com.velvonor.ecf.telas.jobs.cfe;

import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.dll.EquipamentoSAT;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.output.FileWriterWithEncoding;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CancelarCfeJob extends AbstractCFeSATJob {
	
	private Logger log = Logger.getLogger(CancelarCfeJob.class);
	private CupomFiscal cupomFiscal;
	
	public CancelarCfeJob(CupomFiscal cupomFiscal) {
		super("Cancelando cupom fiscal");
		this.cupomFiscal = cupomFiscal;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		monitor.beginTask("Cancelamento de CF-e SAT...", IProgressMonitor.UNKNOWN);

		try {
			monitor.subTask("Criando arquivo de cancelamento (cupom fiscal)");
			String xmlCanc = construtor.getCfeEnvioCancelamento(cupomFiscal);
			log.debug("XML de Cancelamento: " + xmlCanc);
			
			// Checked only once, after the XML is built and before anything is sent.
			if (monitor.isCanceled())
				return cancelaJob();

			monitor.subTask("Enviando pedido de cancelamento para o SAT");
			log.info("Enviando pedido de cancelamento de cupom fiscal para o SAT");
			
			// An EquipamentoSAT service takes the XML text itself; any other service gets the
			// absolute path of a file holding it.
			if (cfeSATService instanceof EquipamentoSAT) {
				cfeSATService.cancelarCupomFiscal(cupomFiscal.getChaveAcesso(), xmlCanc);				
			}
			else {
				// The file name joins "AD" and the access key, so for key K the path is
				// USER_HOME/ADK.xml; the file is written in ISO-8859-1.
				File file = new File(PropertiesHelper.USER_HOME + File.separator + "AD" + cupomFiscal.getChaveAcesso() + ".xml");
				criarArquivoCancelamento(xmlCanc, file);
				
				cfeSATService.cancelarCupomFiscal(cupomFiscal.getChaveAcesso(), file.getAbsolutePath());
				// The file is removed after the cancel call returns; a failed delete is not
				// reported.
				if (file.delete())
					log.debug("Arquivo XML de cancelamento excluído");	
			}
			
			// Grava os dados contidos no Retorno do SAT
			log.info("Salvando o retorno do SAT...");
			retornoSAT = cfeSATService.getRetornoSAT();

			return Status.OK_STATUS;
		} catch (CupomFiscalSATException e) {
			log.error("Ocorreu um erro ao cancelar o Cupom Fiscal", e);
			return MessageHelper.createExceptionStatus("Ocorreu um erro ao enviar cancelar cupom fiscal para o SAT", e.getCause() != null ? e.getCause() : e);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao criar arquivo XML de cancelamento", e);
			return MessageHelper.createExceptionStatus("Ocorreu um erro ao criar arquivo XML de cancelamento", e.getCause() != null ? e.getCause() : e);
		} 
	}

	/**
	 * An IOException is shown and logged here, not rethrown, so run continues to the cancel call.
	 */
	private void criarArquivoCancelamento(String xmlCanc, File file) {
        try (FileWriterWithEncoding fileWriter = new FileWriterWithEncoding(file, StandardCharsets.ISO_8859_1);
        		BufferedWriter output = new BufferedWriter(fileWriter)) {
            output.write(xmlCanc);
        } catch (IOException e) {
            MessageHelper.openErrorStatus("Não foi possível exportar os itens para o arquivo", e.getMessage());
            log.error("Erro ao exportar produtos para arquivo da balança", e);
        }
	}
	
	protected IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}
}
