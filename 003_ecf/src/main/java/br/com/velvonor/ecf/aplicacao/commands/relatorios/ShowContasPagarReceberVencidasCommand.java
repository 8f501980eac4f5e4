/*
 * Opens a parameter dialog for overdue payable and receivable accounts. When the user confirms, it
 * copies the chosen dates and selected entity ids into fields and calls gerarRelatorio for
 * CONTAS_PAGAR_RECEBER_VENCIDAS with a no-results message. getParametros builds the parameter map
 * from those fields plus values it still reads straight from the dialog. It therefore depends on
 * execute having created and opened the dialog first, because before that dialogRelatorio is null.
 * The dialog's grouping and ordering codes are turned into column expressions sent as AGRUPAMENTO
 * and ORDEM.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosContasPgRecVencidasDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowContasPagarReceberVencidasCommand extends VelvonorReportCommand{

	private Date dataIncial;
	private Date dataFinal;
	private Long natureza;
	private Long clifor;
	private Long grupoDespesaReceita;
	private Long conta;
	/**
	 * Kept as a field because getParametros still reads origem, empresas, the grouping and
	 * ordering codes and the status from it after execute has returned from the dialog.
	 */
	private ParametrosContasPgRecVencidasDialog dialogRelatorio;
	private String agrupamento;
	private String ordenacao;
	
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		dialogRelatorio = new ParametrosContasPgRecVencidasDialog();
		
		if (dialogRelatorio.open() == Dialog.OK){
			this.dataIncial = dialogRelatorio.getDataInicial();					 
			this.dataFinal = dialogRelatorio.getDataFinal();
			
			// Each filter is stored as an id when the dialog returned an entity, so an
			// empty selection clears the field.
			natureza = dialogRelatorio.getNatureza() != null ? dialogRelatorio.getNatureza().getId() : null;
			clifor = dialogRelatorio.getClifor() != null ? dialogRelatorio.getClifor().getId() : null;
			grupoDespesaReceita = dialogRelatorio.getGrupoDespesaReceita() != null ? dialogRelatorio.getGrupoDespesaReceita().getId() : null;
			conta = dialogRelatorio.getConta() != null ? dialogRelatorio.getConta().getId() : null;
			
			gerarRelatorio(Relatorios.CONTAS_PAGAR_RECEBER_VENCIDAS, "Não foi encontrado nenhuma conta vencida com os dados informados."); 
		}
		
		return null; 
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("DATAINICIAL", dataIncial);
		parametros.put("DATAFINAL", dataFinal);
		parametros.put("NATUREZA", natureza);
		parametros.put("CLIFOR", clifor);
		parametros.put("origem", dialogRelatorio.getOrigem().getId());				
		parametros.put("GRUPO", grupoDespesaReceita);
		parametros.put("empresas", dialogRelatorio.getEmpresas());
		parametros.put("empresaRodape", EmpresaHelper.getEmpresaLogada().getRazaoSocial() +" - "+ EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		parametros.put("imagem", ImageHelper.getImagemLogo());
		parametros.put("CONTA", conta);
		
		//Tipo de agrupamento
		if (dialogRelatorio.getAgrupamento().equals("0")){
			// Grouping code "0" selects clifor.nomefantasia, "1" selects c.datavencimento, and any
			// other value falls to n.descricao; getAgrupamento must not return null or equals
			// throws.
			agrupamento = "clifor.nomefantasia";
		}else{
			if(dialogRelatorio.getAgrupamento().equals("1")){
				agrupamento ="c.datavencimento";
			}else{
				agrupamento ="n.descricao";
			}
		}	
		
		//tipo de ordenação
		if(dialogRelatorio.getOrdenacao().equals("0")){
			// Ordering code "0" sorts by c.datacadastro; every other value sorts by
			// c.datavencimento.
			ordenacao = "c.datacadastro";
		}else{
			ordenacao = "c.datavencimento";
		}
		
		//Configuração do agrupamento e ordenação do relatório
		parametros.put("AGRUPAMENTO", agrupamento);
		parametros.put("ORDEM", ordenacao);	
		// Status 2 is sent as null while any other status passes through unchanged, e.g. status 1
		// gives TIPO = 1 and status 2 gives TIPO = null.
		parametros.put("TIPO", dialogRelatorio.getStatus() != 2  ? dialogRelatorio.getStatus() : null);
		
		return parametros;
				
	}

}
