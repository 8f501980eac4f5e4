/*
 * Builds the detailed service-order report from filters chosen in a dialog. execute opens the
 * dialog and generates the report only when the dialog is confirmed. getParametros then reads that
 * same dialog instance, so it must run after execute has set the field.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.dialogs.ParametroRelatorioOrdemServicoDetalhado;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowRelatorioOrdemServicoDetalhadoCommand extends VelvonorReportCommand {

	private ParametroRelatorioOrdemServicoDetalhado dialog;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		dialog = new ParametroRelatorioOrdemServicoDetalhado();
		if(dialog.open() == Dialog.OK){
			gerarRelatorio(Relatorios.ORDEM_SERVICO_DETALHADO, "Não foi encontrado nenhuma ordem de serviço com os dados informados.");
		}

		return null;
	}
	
	@Override
	public Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		ClienteFornecedor cliente = dialog.getCliente();
		
		param.put("dataInicial", dialog.getDataInicial());
		param.put("dataFinal", dialog.getDataFinal());
		// Each optional filter is passed as its id, or as null when nothing was selected.
		param.put("cliente", cliente == null ? null : cliente.getId());
		param.put("estado", dialog.getEstadoSelecionado() != null ? dialog.getEstadoSelecionado().getId() : null);
		param.put("municipio", dialog.getMunicipioSelecionado() != null ? dialog.getMunicipioSelecionado().getId() : null);
		param.put("tipoOrdem", dialog.getTipoOrdemServico() != null ? dialog.getTipoOrdemServico().getId() : null);
		
		param.putAll(getParametrosRodapeWithEmpresa());
		
		// The grouping code sets the three sort columns. "C" sorts by client, type, status; "T"
		// sorts by type, status, client; any other value sorts by status, type, client. getAgrupar
		// must not return null here.
		if (dialog.getAgrupar().equals("C")) {
			param.put("ordem1", "os.cliente_id");
			param.put("ordem2", "tipo.descricao");
			param.put("ordem3", "os.status");
		} else if (dialog.getAgrupar().equals("T")){
			param.put("ordem1", "tipo.descricao");
			param.put("ordem2", "os.status");
			param.put("ordem3", "os.cliente_id");
		} else {
			param.put("ordem1", "os.status");
			param.put("ordem2", "tipo.descricao");
			param.put("ordem3", "os.cliente_id");
		}

		return param;
	}
}
