/*
 * Opens the expiry-date check dialog and, on OK, calls gerarRelatorio for CONTROLE_VALIDADE with a
 * no-results message. getParametros rebuilds the parameter map on every call from the dialog's
 * dates, its product, department, subdepartment and brand ids, and three display flags. It then
 * merges the footer parameters from getParametrosRodapeWithEmpresa. It also records the raw
 * grouping code in agrupamento, which is exposed through a getter and setter.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioConferenciaValidadeDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

/**
 * Relatório de conferência de data de validade
 *
 */
public class ShowControleValidadeCommand extends VelvonorReportCommand {
	
	private ParametrosRelatorioConferenciaValidadeDialog dialog;
	
	private String agrupamento;
	
	/**
	 * Replaced by a new map on each getParametros call, so a map returned earlier is not changed
	 * by later calls.
	 */
	private Map<String, Object> param;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		dialog = new ParametrosRelatorioConferenciaValidadeDialog();
		if(dialog.open() == Dialog.OK) {					
			gerarRelatorio(Relatorios.CONTROLE_VALIDADE,
				"Não foi encontrado nenhum resultado com os dados informados."); 

		}
		return null;
	}
	
	public Map<String, Object> getParametros() {
		
		param = new HashMap<String, Object>();
	
		Date dtInicial = dialog.getDataInicial();
		Date dtFinal = dialog.getDataFinal();
		Produto produto = dialog.getProduto();
		Departamento departamento = dialog.getDepartamento();
		Subdepartamento subdepartamento = dialog.getSubdepartamento();
		Marca marca = dialog.getMarca();
		Boolean isExibirApenasVencidos = dialog.isExibirApenasVencidos();
		Boolean isExibirObservacao = dialog.isExibirObservacao();
		Boolean isExibirChecklist = dialog.isExibirChecklist();

		//Tipo de agrupamento
		if (dialog.getAgrupar().equalsIgnoreCase("P")){
			
			// Codes are compared case-insensitively: "p" or "P" sends "produto", "sa" or "SA"
			// sends "sem agrupamento", and any other code leaves agrupar out of the map.
			param.put("agrupar","produto");
		}
		
		if (dialog.getAgrupar().equalsIgnoreCase("SA")){
			
			param.put("agrupar","sem agrupamento");
		}
		// Stores the unconverted code, so a value set through setAgrupamento is overwritten the
		// next time parameters are built.
		this.agrupamento = dialog.getAgrupar();
		param.put("produto", produto != null ? produto.getId() : null);
		param.put("departamento",departamento != null ? departamento.getId() : null);
		param.put("subdepartamento", subdepartamento != null ? subdepartamento.getId() : null);
		param.put("marca", marca != null ? marca.getId() : null);
		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);
		param.put("exibirApenasVencidos", isExibirApenasVencidos);
		param.put("exibirObservacao", isExibirObservacao);		
		param.put("exibirChecklist", isExibirChecklist);		
		// Merged last, so any footer key equal to one already put here would replace it.
		param.putAll(getParametrosRodapeWithEmpresa());		
		return param;
	}

	public String getAgrupamento() {
		return agrupamento;
	}

	public void setAgrupamento(String agrupamento) {
		this.agrupamento = agrupamento;
	}
}
