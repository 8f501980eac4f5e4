/*
 * Asks for a date range and, if the dialog is confirmed, generates the entries and exits summary
 * report, showing the given message when nothing is found. getParametros starts from the base
 * class footer and company parameters and adds the range widened to whole days, plus the logo. It
 * reads the dialog field, so it relies on execute having set it.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioResumosEntradasSaidasDialog;

import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowResumoEntradasSaidasCommand extends VelvonorReportCommand {

	private ParametrosRelatorioResumosEntradasSaidasDialog dialog;
    
	@Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        dialog = new ParametrosRelatorioResumosEntradasSaidasDialog();
        if (dialog.open() == Window.OK) {
        	gerarRelatorio(Relatorios.RELATORIO_RESUMO_ENTRADAS_SAIDAS_MANAGER, "Não foi encontrado nenhum resultado com os dados informados.");
        }
        return null;
    }

    @Override
    protected Map<String, Object> getParametros() {
    	Map<String, Object> parametro = getParametrosRodapeWithEmpresa();
        // The dates go in as Date values, not strings. The start is moved to the zeroed hours of
        // its day and the end to the last hour of its day.
        parametro.put("DATAINICIAL", DateHelper.zerarHoras(dialog.getDataInicial()));
        parametro.put("DATAFINAL", DateHelper.ultimaHoras(dialog.getDataFinal()));
        parametro.put("imagem", ImageHelper.getImagemLogo());
        return parametro;
    }
}
