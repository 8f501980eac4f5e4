/*
 * Generates the issued service-orders report. execute shows the parameter dialog and, on OK,
 * triggers generation, which calls getParametros to turn the dialog's selections into report
 * parameters. The dialog is kept in a field so getParametros can read it after the dialog closes.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioOrdensServicosEmitidasDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRelatorioOrdensServicosEmitidasCommand extends VelvonorReportCommand {

	private ParametrosRelatorioOrdensServicosEmitidasDialog pvcd;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		pvcd = new ParametrosRelatorioOrdensServicosEmitidasDialog();
		if(pvcd.open() == Window.OK){
			gerarRelatorio(Relatorios.RELATORIO_ORDENS_SERVICOS_EMITIDAS, "Não foi encontrado nenhum resultado com os dados informados.");
		}
		return null;
	}
	
	@Override
	protected Map<String, Object> getParametros() {
		ClienteFornecedor clienteFornecedor = pvcd.getCliente();
		Date dataInicial = pvcd.getDataInicial();
		Date dataFinal = pvcd.getDataFinal();
		
		Map<String, Object> map = new HashMap<>();

		// The cliente key is always present and holds null when no client was picked. situacaoID
		// below, by contrast, is left out entirely when no situation is chosen.
		if(clienteFornecedor != null) {
			map.put("cliente", clienteFornecedor.getId());
		} else {
			map.put("cliente", null);
		}
		
		if(pvcd.getSituacao() != null) {
			map.put("situacaoID", pvcd.getSituacao().getId());
		}
		
		// Each status checkbox is passed as a separate boolean flag, alongside the date range and
		// the optional state, municipality and order-type ids.
		map.put("aberto", pvcd.isAberto());
		map.put("concluido", pvcd.isConcluido());
		map.put("parcialConcluido", pvcd.isConcluidoParcialmente());
		map.put("fechado", pvcd.isFechado());
		map.put("notaGerada", pvcd.isNotaGerada());
		map.put("cancelado", pvcd.isCancelado());
		map.put("emAndamento", pvcd.isEmAndamento());
		map.put("dataInicial", dataInicial);
		map.put("dataFinal", dataFinal);
		map.put("estado", pvcd.getEstadoSelecionado() != null ? pvcd.getEstadoSelecionado().getId() : null);
		map.put("municipio", pvcd.getMunicipioSelecionado() != null ? pvcd.getMunicipioSelecionado().getId() : null);
		map.put("tipoOrdem", pvcd.getTipoOrdemServico() != null ? pvcd.getTipoOrdemServico().getId() : null);
		
		// Footer and company parameters are added last, so any key they share with the entries
		// above replaces those entries.
		map.putAll(getParametrosRodapeWithEmpresa());
		
		return map;
	}
}
