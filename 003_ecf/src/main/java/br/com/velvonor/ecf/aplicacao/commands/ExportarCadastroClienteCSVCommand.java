/*
 * Exports a list of client/supplier records to a semicolon-separated CSV file that the user picks.
 * executeCommand first checks the list and shows a save dialog on the UI thread. It then hands the
 * writing to a background Eclipse Job, and a job-change listener reports the result back on the UI
 * thread. gerarCabecalhoArquivo and clienteFornecedorToString must produce the same 13 columns in
 * the same order, because each value is matched to its header only by position.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.CSVHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;

import com.google.common.collect.Lists;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

public class ExportarCadastroClienteCSVCommand extends VelvonorCommand {

	/**
	 * Holds the caller's list itself, not a copy. The constructor replaces this initial empty
	 * list, so the field can end up null, and executeCommand checks for that before anything else.
	 */
	private List<ClienteFornecedor> clientesExportacao = Lists.newArrayList();
	private Logger log = Logger.getLogger(this.getClass());
	
	public ExportarCadastroClienteCSVCommand(List<ClienteFornecedor> clientesExportacao) {
		this.clientesExportacao = clientesExportacao;
	}
	
	@Override
	public void executeCommand() {
		
		//Valida se há registros para exportar
		if(clientesExportacao == null || clientesExportacao.isEmpty()){
			NotifierHelper.notifyWarn("Atenção!", "Não foi encontrado nenhum cliente com os dados informados.");
			return;
		}
		
		//Seleciona o arquivo e a pasta onde vai gerar a exportacao
		final FileDialog fd = new FileDialog(ShellHelper.getModalShell(), SWT.SAVE);
		fd.setText("Selecione o diretório para salvar o arquivo de exportação");
		String[] filterExt = new String[1];
		filterExt[0] = "*.csv";
		fd.setFilterExtensions(filterExt);
		fd.setFileName("CLIENTE-FORNECEDOR.CSV");
		// open() returns null when the user cancels, so nothing is written and no job is created.
		if(fd.open() == null){
			return;
		}
		
		//Começa a exportação..
		final File file = new File(new StringBuilder().append(fd.getFilterPath()).append(File.separator).append(fd.getFileName()).toString());
		// Writing runs in a Job so the UI thread stays responsive, and monitor.subTask shows which
		// record is currently being written.
		Job jobExportacao = new Job("Exportando cadastros para arquivo CSV") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				//Monta o arquivo
				try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath()), "iso-8859-1"))){
					
					writer.write(gerarCabecalhoArquivo());
					
					for (ClienteFornecedor cliFor : clientesExportacao) {
						monitor.subTask(new StringBuilder().append("Exportando [").append(cliFor.getCodigoDescricao()).append("]").toString());
						CSVHelper.writeLine(writer, clienteFornecedorToString(cliFor), ';');
					}
					
					writer.flush();
					writer.close();
					
				} catch (Exception e) {
					log.error("Ocorreu um erro ao exportar cadastros", e);
					return Status.CANCEL_STATUS;
				}
				
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		
		// setUser(true) marks the job as started by the user, so the platform shows its progress
		// to them.
		jobExportacao.setUser(true);
		jobExportacao.schedule();
		
		//Cria um listener para saber quando o job de exportação terminou
		jobExportacao.addJobChangeListener(new JobChangeAdapter() {
			
			public void done(final IJobChangeEvent event) {
				// done() can run on a worker thread, and SWT widgets may only be touched on the UI
				// thread, hence asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					
					public void run() {
						if(event.getResult().isOK()){
							// The count is the size of the whole input list; for example, 42
							// records gives "Exportado 42 cadastros".
							MessageHelper.openInformation(String.format("Exportação finalizada com sucesso! \nExportado %s cadastros", clientesExportacao.size()));
						}else{
							NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao exportar o cadastros");
						}
					}
				});
			}
		});
		
	}
	
	private String gerarCabecalhoArquivo(){
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("Nome fantasia").append(";");
		sb.append("Razão social").append(";");
		sb.append("CPF/CNPJ").append(";");
		sb.append("Inscrição estadual").append(";");
		sb.append("Endereço").append(";");
		sb.append("Número").append(";");
		sb.append("Bairro").append(";");
		sb.append("Referência").append(";");
		sb.append("Município").append(";");
		sb.append("Telefone").append(";");
		sb.append("Celular").append(";");
		sb.append("E-mail").append(";");
		sb.append("Observações").append(";");
		// Every header name is followed by ';', so the line ends with a trailing separator before
		// the newline.
		sb.append("\n");
		
		return sb.toString();
	}
	
	private List<String> clienteFornecedorToString(ClienteFornecedor cliFor){
		
		List<String> dadosCadastro = Lists.newArrayList();
		
		dadosCadastro.add(blankWhenNull(cliFor.getNomeFantasia()));
		dadosCadastro.add(blankWhenNull(cliFor.getRazaoSocial()));
		dadosCadastro.add(blankWhenNull(cliFor.getCpfCnpjFormatado()));
		dadosCadastro.add(blankWhenNull(cliFor.getInscricaoEstadual()));
		dadosCadastro.add(blankWhenNull(cliFor.getEndereco()));
		dadosCadastro.add(blankWhenNull(cliFor.getNumero()));
		dadosCadastro.add(blankWhenNull(cliFor.getBairro()));
		dadosCadastro.add(blankWhenNull(cliFor.getReferencia()));
		// The municipality is an object, so it is null-checked here before its city/state text is
		// read.
		dadosCadastro.add(blankWhenNull(cliFor.getMunicipio() != null ? cliFor.getMunicipio().getMunicipioSiglaEstado() : ""));
		dadosCadastro.add(blankWhenNull(cliFor.getTelefone()));
		dadosCadastro.add(blankWhenNull(cliFor.getCelular()));
		dadosCadastro.add(blankWhenNull(cliFor.getEmail()));
		dadosCadastro.add(blankWhenNull(cliFor.getObservacoes()));
		
		return dadosCadastro;
	}
	
	/**
	 * Returns "" for both null and "" and returns the string unchanged otherwise; for example,
	 * null gives "" and "Centro" gives "Centro". This keeps the text "null" out of every cell.
	 */
	private static String blankWhenNull(String string) {
		return StringUtils.isNotEmpty(string) ? string : "";
	}

}
