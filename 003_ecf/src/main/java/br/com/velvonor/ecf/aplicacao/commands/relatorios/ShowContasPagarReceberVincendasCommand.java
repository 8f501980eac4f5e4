/*
 * Opens the upcoming-accounts parameter dialog and, on OK, stores the ids of the chosen nature,
 * client/supplier, group and account before calling gerarRelatorio for CONTAS_VINCENDAS with a
 * no-results message. getParametros combines those ids with origem, empresas, status and grouping
 * read directly from the dialog, plus the logged company's footer text and logo. The dialog must
 * have been created by execute before the map is built. Unlike the overdue report, no date range
 * or ordering is sent.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosContasPgRecVincendasDialog;

import com.google.common.collect.Maps;

import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowContasPagarReceberVincendasCommand extends VelvonorReportCommand{
	
	private Long natureza;
	private Long clifor;
	private Long grupoDespesaReceita;
	private Long conta;
	private ParametrosContasPgRecVincendasDialog dialogRelatorio;
	private String agrupamento;
	
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		dialogRelatorio = new ParametrosContasPgRecVincendasDialog();		
		if (dialogRelatorio.open() == Dialog.OK){			
			// Ids are copied only for the entities that were chosen; a blank choice clears the
			// field.
			natureza = dialogRelatorio.getNatureza() != null ? dialogRelatorio.getNatureza().getId() : null;
			clifor = dialogRelatorio.getClifor() != null ? dialogRelatorio.getClifor().getId() : null;
			grupoDespesaReceita = dialogRelatorio.getGrupoReceitaDespesa() != null ? dialogRelatorio.getGrupoReceitaDespesa().getId() : null;
			conta = dialogRelatorio.getConta() != null ? dialogRelatorio.getConta().getId() : null;
			
			gerarRelatorio(Relatorios.CONTAS_VINCENDAS, "Não foi encontrado nenhuma conta vincenda com os dados informados."); 
		}
		
		return null; 
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = Maps.newHashMap();
		
		parametros.put("NATUREZA", natureza);
		parametros.put("CLIFOR", clifor);
		parametros.put("origem", dialogRelatorio.getOrigem().getId());
		parametros.put("GRUPO", grupoDespesaReceita);
		parametros.put("empresas", dialogRelatorio.getEmpresas());
		parametros.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() +" - "+ EmpresaHelper.getEmpresaLogada().getCnpjFormatado());		
		parametros.put("imagem", ImageHelper.getImagemLogo());
		parametros.put("CONTA", conta);
		// Status 2 becomes null and other statuses pass through unchanged, e.g. 0 stays 0.
		parametros.put("TIPO", dialogRelatorio.getStatus() != 2  ? dialogRelatorio.getStatus() : null);
		
		
		//Tipo de agrupamento
		if (dialogRelatorio.getAgrupamento().equals("0")){
			// Only two groupings exist here: "0" selects clifor.nomefantasia and any other value
			// selects n.descricao; a null grouping code would make equals throw.
			agrupamento = "clifor.nomefantasia";
		}else{
			agrupamento = "n.descricao";
		}	
		
		parametros.put("AGRUPAMENTO", agrupamento);		
		return parametros;
				
	}

}
