/*
 * Asks the user in a dialog for nutritional information entries, then writes them to a text file
 * in a chosen directory and writes an extra export into the same directory. Nothing is written if
 * the dialog is not confirmed, the list is empty or the save dialog is cancelled.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.ExportarInformacaoNutricional;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.ExportarInformacaoNutricionalExtras;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.InformacaoNutricional;
import br.com.velvonor.ecf.telas.dialogs.ExportarInformacaoNutricionalBalancaDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class ExportarInformacaoNutricionalBalancaCommand extends VelvonorCommand{
	
	private Logger log = Logger.getLogger(ExportarInformacaoNutricionalBalancaCommand.class);
	
	@Override
	public void executeCommand() {
		
		ExportarInformacaoNutricionalBalancaDialog dialog = new ExportarInformacaoNutricionalBalancaDialog();
		// OK is the return code the dialog gives when the user confirms; any other result ends the
		// command silently.
		if(dialog.open() == Window.OK){
			
			List<InformacaoNutricional> informacoesNutricionais = dialog.getInformacoesList();
			// An empty confirmation is reported as an error and logged, and the save dialog never
			// opens.
			if(informacoesNutricionais == null || informacoesNutricionais.isEmpty()){
				NotifierHelper.notifyErro("Ocorreu um erro", "Não foi informado nenhuma informação nutricional para exportar");
				log.warn("A lista de informações nutricionais está vazia!");
				return;
			}
			
			
			FileDialog fd = new FileDialog(ShellHelper.getModalShell(), SWT.SAVE);
			fd.setText("Selecione o diretório para salvar o arquivo de exportação");
			String[] filterExt = new String[1];
			filterExt[0] = "*.txt";
			fd.setFilterExtensions(filterExt);
			//Definir o nome padrão do arquivo para exportacao
			fd.setFileName("INFNUTRI.TXT");
			// A null result means the user cancelled the save dialog.
			if(fd.open() == null){
				return;
			}
			
			// Only this directory is passed to the extras export below, so both outputs land in
			// the same folder.
			String caminhoEscolhido = fd.getFilterPath();
			File file = new File(new StringBuilder().append(caminhoEscolhido).append(File.separator).append(fd.getFileName()).toString());
			// FileWriter is opened in overwrite mode, so exporting twice to the same file replaces
			// the old content with the new one.
			try (FileWriter fileWriter = new FileWriter(file, false);
					BufferedWriter output = new BufferedWriter(fileWriter);) {
				
				ExportarInformacaoNutricional exportarInfoNutricional = new ExportarInformacaoNutricional(informacoesNutricionais);
				// The whole file content is produced by ExportarInformacaoNutricional from the
				// list and written in one call.
				output.write(exportarInfoNutricional.gerarExportacaoToledo());
				// The success message comes before the extras export, so it can appear even if
				// that later step throws.
				MessageHelper.openInformation(new StringBuilder("As Informações nutricionais foram exportados com sucesso para o arquvo: ").append(file.getPath()).toString());
				
				// Runs inside the try block, so an IOException here goes to the same error dialog
				// as a failure writing the main file.
				new ExportarInformacaoNutricionalExtras().gerarArquivoExportacaoInformacoesNutricionaisExtras(caminhoEscolhido, informacoesNutricionais);
				
			} catch (IOException e) {
				// Only IOException is caught here; any other exception propagates out of
				// executeCommand.
				MessageHelper.openErrorStatus("Não foi possível exportar os itens para o arquivo", e.getMessage());
				log.error("Erro ao exportar informações nutricionais dos produtos para arquivo da balança", e);
			}
			
		}
		
	}

}
