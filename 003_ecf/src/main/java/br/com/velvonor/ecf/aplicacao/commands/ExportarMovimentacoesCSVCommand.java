/*
 * Exports movement rows to a semicolon-separated CSV file that the user picks; each row is an
 * Object[] of at least 30 positional values. executeCommand validates the list, opens a save
 * dialog, and then writes the header and one line per row inside a background Eclipse Job. A
 * job-change listener reports success or failure on the UI thread. gerarCabecalhoArquivo defines
 * 30 column names and movimentacoesToString reads indices 0 to 29. Adding or moving a column
 * therefore means changing both of them, and the layout of the arrays given to the constructor,
 * together.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.CSVHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;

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

public class ExportarMovimentacoesCSVCommand extends VelvonorCommand {

	/**
	 * Keeps the caller's list reference, not a copy. It may be null after construction, which
	 * executeCommand checks first.
	 */
	private List<Object[]> movimentacoes = Lists.newArrayList();
	private Logger log = Logger.getLogger(this.getClass());
	
	public ExportarMovimentacoesCSVCommand(List<Object[]> movimentacoes) {
		this.movimentacoes = movimentacoes;
	}
	
	@Override
	public void executeCommand() {
		
		//Valida se há registros para exportar
		if(movimentacoes == null || movimentacoes.isEmpty()){
			NotifierHelper.notifyWarn("Atenção!", "Não foi encontrado nenhuma movimentacao com os dados informados.");
			return;
		}
		
		//Seleciona o arquivo e a pasta onde vai gerar a exportacao
		final FileDialog fd = new FileDialog(ShellHelper.getModalShell(), SWT.SAVE);
		fd.setText("Selecione o diretório para salvar o arquivo de exportação");
		String[] filterExt = new String[1];
		filterExt[0] = "*.csv";
		fd.setFilterExtensions(filterExt);
		fd.setFileName("MOVIMENTACOES.CSV");
		// Cancelling returns here, so no file is opened and no job is scheduled.
		if(fd.open() == null){
			return;
		}
		
		//Começa a exportação..
		final File file = new File(new StringBuilder().append(fd.getFilterPath()).append(File.separator).append(fd.getFileName()).toString());
		Job jobExportacao = new Job("Exportando movimentacoes para arquivo CSV") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				//Monta o arquivo
				try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath()), "iso-8859-1"))){
					
					writer.write(gerarCabecalhoArquivo());
					
					for (Object[] movimentacao : movimentacoes) {
						// The progress label shows element 0 of the row, which is the value
						// written under the first header column.
						monitor.subTask(new StringBuilder().append("Exportando movimentacao nº [").append(movimentacao[0]).append("]").toString());
						CSVHelper.writeLine(writer, movimentacoesToString(movimentacao), ';');
					}
					
					writer.flush();
					writer.close();
					
				} catch (Exception e) {
					log.error("Ocorreu um erro ao exportar movimentacoes", e);
					return Status.CANCEL_STATUS;
				}
				
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		
		// Lets the platform show this job's progress to the user.
		jobExportacao.setUser(true);
		jobExportacao.schedule();
		
		//Cria um listener para saber quando o job de exportação terminou
		jobExportacao.addJobChangeListener(new JobChangeAdapter() {
			
			public void done(final IJobChangeEvent event) {
				// The listener may be called off the UI thread, and SWT dialogs must be opened on
				// it, hence asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					
					public void run() {
						if(event.getResult().isOK()){
							// Counts every row in the input list; for example, 3 rows gives
							// "Exportado 3 movimentações".
							MessageHelper.openInformation(String.format("Exportação finalizada com sucesso! \nExportado %s movimentações", movimentacoes.size()));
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
		
		sb.append("Data/Hora").append(";");
		sb.append("Mov. No.").append(";");
		sb.append("Caixa").append(";");
		sb.append("Usuário").append(";");
		sb.append("Tipo").append(";");
		sb.append("Status").append(";");
		sb.append("Número da parcela").append(";");
		sb.append("Data da parcela").append(";");
		sb.append("Valor da parcela").append(";");
		sb.append("Número do documento").append(";");
		sb.append("Código").append(";");
		sb.append("Produto").append(";");
		sb.append("Unidade").append(";");
		sb.append("Quantidade").append(";");
		sb.append("Valor unitário").append(";");
		sb.append("Valor Desconto").append(";");
		sb.append("Valor Acréscimo").append(";");
		sb.append("Valor da Venda").append(";");
		sb.append("Vendedor").append(";");
		sb.append("Documento").append(";");
		sb.append("Motivo").append(";");
		sb.append("Forma Pagto.").append(";");
		sb.append("Crédito/Débito").append(";");
		sb.append("Máquina").append(";");
		sb.append("Conta").append(";");
		sb.append("Cliente (Nome Fantasia)").append(";");
		sb.append("Cliente (Razão Social)").append(";");
		sb.append("Departamento").append(";");
		sb.append("Subdepartamento").append(";");
		sb.append("Valor da Comissão").append(";");
		// 30 names, each followed by ';', end in a trailing separator and a newline.
		sb.append("\n");
		
		return sb.toString();
	}
	
	//As posições do array seguem a ordem das colunas do cabeçalho
	private List<String> movimentacoesToString(Object[] movimentacao){
		
		List<String> dadosCadastro = Lists.newArrayList();
		
		// Null elements become "" through blankWhenNull. Other elements in unformatted columns are
		// written with toString(), so dates and numbers there appear in their default Java text
		// form.
		dadosCadastro.add(blankWhenNull(movimentacao[0] != null ? movimentacao[0].toString() : null));
		dadosCadastro.add(blankWhenNull(movimentacao[1] != null ? movimentacao[1].toString() : null));
		dadosCadastro.add(blankWhenNull(movimentacao[2] != null ? movimentacao[2].toString() : null));
		dadosCadastro.add(blankWhenNull(movimentacao[3] != null ? movimentacao[3].toString() : null));
		dadosCadastro.add(blankWhenNull(movimentacao[4] != null ? movimentacao[4].toString() : null));
		dadosCadastro.add(blankWhenNull(movimentacao[5] != null ? movimentacao[5].toString() : null));
		dadosCadastro.add(blankWhenNull(movimentacao[6] != null ? movimentacao[6].toString() : null));
		dadosCadastro.add(blankWhenNull(movimentacao[7] != null ? movimentacao[7].toString() : null));
		// Index 8 is the installment value column, so its text goes through the monetary
		// formatter.
		dadosCadastro.add(blankWhenNull(movimentacao[8] != null ? FormatterHelper.formatarValorMonetario(movimentacao[8].toString()) : null));
		dadosCadastro.add(blankWhenNull(movimentacao[9] != null ? movimentacao[9].toString() : null));
		dadosCadastro.add(blankWhenNull(movimentacao[10] != null ? movimentacao[10].toString() : null));
		dadosCadastro.add(blankWhenNull(movimentacao[11] != null ? movimentacao[11].toString() : null));
		dadosCadastro.add(blankWhenNull(movimentacao[12] != null ? movimentacao[12].toString() : null));
		// Indices 13 to 16 (quantity, unit value, discount, surcharge) all use
		// formatarValorMonetario, the quantity included.
		dadosCadastro.add(blankWhenNull(movimentacao[13] != null ? FormatterHelper.formatarValorMonetario(movimentacao[13].toString()) : null));
		dadosCadastro.add(blankWhenNull(movimentacao[14] != null ? FormatterHelper.formatarValorMonetario(movimentacao[14].toString()) : null));
		dadosCadastro.add(blankWhenNull(movimentacao[15] != null ? FormatterHelper.formatarValorMonetario(movimentacao[15].toString()) : null));
		dadosCadastro.add(blankWhenNull(movimentacao[16] != null ? FormatterHelper.formatarValorMonetario(movimentacao[16].toString()) : null));
		
		// Index 17, the sale value, uses formatarValorMonetarioVrgula instead of the formatter
		// used for the other amounts.
		dadosCadastro.add(blankWhenNull(movimentacao[17] != null ? FormatterHelper.formatarValorMonetarioVrgula(movimentacao[17].toString()) : null));
		dadosCadastro.add(blankWhenNull(movimentacao[18] != null ? movimentacao[18].toString() : null));
		dadosCadastro.add(blankWhenNull(movimentacao[19] != null ? movimentacao[19].toString() : null));
		dadosCadastro.add(blankWhenNull(movimentacao[20] != null ? movimentacao[20].toString() : null));
		dadosCadastro.add(blankWhenNull(movimentacao[21] != null ? movimentacao[21].toString() : null));
		dadosCadastro.add(blankWhenNull(movimentacao[22] != null ? movimentacao[22].toString() : null));
		dadosCadastro.add(blankWhenNull(movimentacao[23] != null ? movimentacao[23].toString() : null));
		dadosCadastro.add(blankWhenNull(movimentacao[24] != null ? movimentacao[24].toString() : null));
		dadosCadastro.add(blankWhenNull(movimentacao[25] != null ? movimentacao[25].toString() : null));
		dadosCadastro.add(blankWhenNull(movimentacao[26] != null ? movimentacao[26].toString() : null));
		dadosCadastro.add(blankWhenNull(movimentacao[27] != null ? movimentacao[27].toString() : null));
		dadosCadastro.add(blankWhenNull(movimentacao[28] != null ? movimentacao[28].toString() : null));
		// Index 29 is the commission value and the last column; index 28 above is the
		// subdepartment.
		dadosCadastro.add(blankWhenNull(movimentacao[29] != null ? FormatterHelper.formatarValorMonetario(movimentacao[29].toString()) : null));
		
		return dadosCadastro;
	}
	
	/**
	 * Returns "" for null or "" and returns any other string unchanged; for example, null gives ""
	 * and "12" gives "12".
	 */
	private static String blankWhenNull(String string) {
		return StringUtils.isNotEmpty(string) ? string : "";
	}

}
