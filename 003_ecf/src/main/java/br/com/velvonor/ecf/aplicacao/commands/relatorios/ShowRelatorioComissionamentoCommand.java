/*
 * Prints commission reports for a date range, optionally filtered by employee and client, in one
 * of three models picked in a dialog. The detailed model goes through gerarRelatorio. The summary
 * and brand models go through gerarRelatorioJrxml with the company's left margin for the
 * cash-summary report. getParametros reads the same dialog after execute has opened it.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioComissionamentoDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowRelatorioComissionamentoCommand extends VelvonorReportCommand {

	private ParametrosRelatorioComissionamentoDialog dialog;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
	
		dialog	= new ParametrosRelatorioComissionamentoDialog();
		
		if (dialog.open() == Dialog.OK) {

			// The model strings include the square brackets; a value matching none of the three
			// prints nothing.
			if(dialog.getModelo().equals("[Detalhado]")){
				gerarRelatorio(Relatorios.RELATORIO_COMISSIONAMENTO, "Não foi encontrado nenhuma comissão com os dados informados.");
			} else if(dialog.getModelo().equals("[Resumido]")){
				// The margin comes from the cash-summary setting, not a commission-specific one.
				gerarRelatorioJrxml(Relatorios.RELATORIO_COMISSIONAMENTO_RESUMIDO, "Não foi encontrado nenhum resultado com os dados informados.", ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null);
			} else if(dialog.getModelo().equals("[Marcas]")){
				gerarRelatorioJrxml(Relatorios.RELATORIO_COMISSIONAMENTO_MARCAS, "Não foi encontrado nenhum resultado com os dados informados.", ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null);
			}
		}
		
		return null;
	}

	@Override
	public Map<String, Object> getParametros() {
			
		Map<String, Object> param	= new HashMap<String, Object>();
		
		Funcionario funcionario		= dialog.getFuncionario();
		Date dtInicial				= dialog.getDataInicial();
		Date dtFinal				= dialog.getDataFinal();
		
		// Unlike the client filter in other reports, the funcionario key is always present,
		// holding null when no employee is chosen.
		if ( funcionario == null ) {
			param.put("funcionario", null);
		} else {
			param.put("funcionario", funcionario.getId());
		}

		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);

		param.put("cliente", dialog.getCliente() != null ? dialog.getCliente().getId() : null);

		// The footer and company entries go in last and overwrite any key of the same name.
		param.putAll(getParametrosRodapeWithEmpresa());

		return param;
	}

}
