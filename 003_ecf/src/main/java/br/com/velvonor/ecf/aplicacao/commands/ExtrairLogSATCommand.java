/*
 * Lets the user pick a .txt path in a save dialog, then runs ExtrairLogSATJob in the background to
 * fetch the SAT log and, once the job succeeds, writes the returned XML content to that path. The
 * job's listener moves back to the UI thread through Display.asyncExec and stores the job's
 * RetornoSAT in a field. criarArquivoLog later reads that field together with caminho, so both
 * must be set before it runs. A "processing" return code marks the SAT status widget inoperative
 * instead of writing a file.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.RetornoSAT;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.ecf.telas.jobs.cfe.ExtrairLogSATJob;
import br.com.velvonor.ecf.telas.widgets.widget.VerificarStatusSATControlContribuition;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.output.FileWriterWithEncoding;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

public class ExtrairLogSATCommand extends VelvonorCommand {
	
	private Logger log = Logger.getLogger(ExtrairLogSATCommand.class);
	private RetornoSAT retornoSAT;
	/**
	 * Full target path built from the dialog's folder and file name; it is set before the job is
	 * scheduled and read again by criarArquivoLog.
	 */
	private String caminho;

	@Override
	public void executeCommand() {
		
		FileDialog fd = new FileDialog(ShellHelper.getModalShell(), SWT.SAVE);
		fd.setText("Selecione o diretório para salvar o arquivo de Log do SAT");
		fd.setFilterExtensions(new String[] { "*.txt" });
		// The default name stamps the current time as day-month-two-digit-year and
		// hours.minutes.seconds, with dots separating the time parts so the name holds no colon.
		fd.setFileName("LogSAT - " + new SimpleDateFormat("dd-MM-yy HH.mm.ss").format(new Date()) + ".txt");
		fd.open();
		
		// An empty filter path is taken as the user cancelling the dialog, so no job is scheduled.
		if (fd.getFilterPath().isEmpty())
			return;

		caminho = fd.getFilterPath() + File.separator + fd.getFileName();
		
		ExtrairLogSATJob job = new ExtrairLogSATJob(caminho);
		job.addJobChangeListener(new JobChangeAdapter() {
			// done runs on a job worker thread, so all UI work (notifiers, the status widget) is
			// posted to the display thread below; a failed result is only logged.
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					log.error("Ocorreu um erro: " + event.getResult().getMessage());
				}else {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							retornoSAT = job.getRetornoSAT();
							
							if (retornoSAT != null) {
								if (CodigoRetornoHelper.isSATemProcessamento(retornoSAT.getCodigo())) {
									log.info("Equipamento SAT em processamento: " + retornoSAT.getCodigo() + " - " + retornoSAT.getMensagem());
									NotifierHelper.notifyWarn("S@T em processamento", "O Equipamento SAT está em processamento. Verifique se está conectado à rede corretamente!");
									VerificarStatusSATControlContribuition.setInoperante();
								
								}else {
									// A blank XML body writes no file and shows no message.
									if (StringUtils.isNotBlank(retornoSAT.getConteudoXml()))
										criarArquivoLog();
								}
								
							}else {
								log.error("Erro processar os dados do retorno após consultar o SAT.");
								NotifierHelper.notifyErro("Arquivo não exportado", "Não foi possível exportar o Log do Equipamento SAT");
							}
						}
					});
				}
			}
		});
		
		// setUser(true) reports the job as user-initiated progress, and the default scheduling
		// rule keeps it from running alongside other jobs that hold the same rule.
		job.setUser(true);
		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.schedule();
	}
	
	private void criarArquivoLog() {
		File file = new File(caminho);
		
		// The file is written as ISO-8859-1 and replaces any existing file at the path; an
		// IOException shows an error dialog and is logged, and the success notice is skipped.
		try (FileWriterWithEncoding fileWriter = new FileWriterWithEncoding(file, StandardCharsets.ISO_8859_1); BufferedWriter output = new BufferedWriter(fileWriter);){
			output.write(retornoSAT.getConteudoXml());
			NotifierHelper.notifySuccess("Log exportado", "O arquivo de Log do Equipamento SAT foi exportado com sucesso, no endereço " + caminho);
		} catch (IOException e) {
			MessageHelper.openErrorStatus("Não foi possível exportar os itens para o arquivo", e.getMessage());
			log.error("Erro ao exportar produtos para arquivo da balança", e);
		}
	}
}
