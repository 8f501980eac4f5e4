/*
 * Opens a dialog for companies, a date range, ordering and product filters and, on OK, runs the
 * inert-products report. Brand, department and subdepartment reach the report as descriptions
 * rather than ids, and the map holds only values taken from the dialog, with no footer or company
 * entries from the base class.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.dialogs.ParametroRelatorioProdutosInertesDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowProdutosInertesCommand extends VelvonorReportCommand {
	
	private ParametroRelatorioProdutosInertesDialog dialog;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		dialog = new ParametroRelatorioProdutosInertesDialog();
		if(dialog.open() == Window.OK)
			gerarRelatorio(Relatorios.RELATORIO_PRODUTOS_INERTES, "Não foi encontrado nenhum resultado com os dados informados.");
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() { 
		Departamento departamento = dialog.getDepartamento();
		Subdepartamento subdepartamento = dialog.getSubdepartamento();
		Marca marca = dialog.getMarca();
		
		Map<String, Object> parm = new HashMap<String, Object>();
		// The company list is passed as the string FormatterHelper.gerarStringIdElement builds
		// from it, or null when the dialog returns no list.
		parm.put("arraEmpresas", dialog.getEmpresas() != null ? FormatterHelper.gerarStringIdElement(dialog.getEmpresas()) : null);
		// Dates and ordering are passed as the dialog returns them, with no conversion or null
		// checks.
		parm.put("dataInicial", dialog.getDataInicial());
		parm.put("dataFinal", dialog.getDataFinal());
		parm.put("ordenacao", dialog.getOrdenacao());
		
		parm.put("marca", marca != null ? marca.getDescricao() : null);
		parm.put("departamento", departamento != null ? departamento.getDescricao() : null);
		parm.put("subdepartamento", subdepartamento != null ? subdepartamento.getDescricao() : null);
		
		return parm;
	}

}
