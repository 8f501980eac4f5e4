/*
 * Opens a report of receipts grouped by payment method once its parameter dialog is confirmed.
 * getParametros copies the dialog's document-type flags, date range and selected companies into
 * the parameter map. It also adds the footer parameters and points SUBREPORT_DIR at the reports
 * path. getOrder and getList build sort text and quoted-list text from their arguments.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRecebimentosFormaPagamentoDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

public class ShowRecebimentosFormaPagamentoCommand extends VelvonorReportCommand {

	private ParametrosRecebimentosFormaPagamentoDialog dialog;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		this.dialog = new ParametrosRecebimentosFormaPagamentoDialog();
		if(this.dialog.open() == Window.OK) {
			gerarRelatorio(RelatoriosEnum.RELATORIO_RECEBIMENTOS_FORMA_PAGAMENTO, "Não foi encontrado nenhuma venda com os dados informados.");
		}
		return null;
	}

	@Override
	public Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		Date dtInicial = this.dialog.getDataInicial();
		Date dtFinal = this.dialog.getDataFinal();

		param.put("auxiliarVenda", this.dialog.isAuxiliarVenda());
		param.put("notaFiscal", this.dialog.isNotaFiscal());
		param.put("notaFiscalConsumidor", this.dialog.isNotaFiscalConsumidor());
		// The "cupomFiscal" key carries the dialog's SAT flag.
		param.put("cupomFiscal", this.dialog.isSat());
		param.put("trocaDevolucao", this.dialog.isTrocaDevolucao());
		param.putAll(getParametrosRodape());
		param.put("dataInicial", dtInicial);
		param.put("dataFinal", dtFinal);
		param.put("empresas", this.dialog.getEmpresas());
		param.put("SUBREPORT_DIR", reportsPath());
		return param;
	}

	/**
	 * The seller flag wins over document type: (true, true) gives "nome", (true, false) gives
	 * "origem", and (false, false) gives an empty string.
	 */
	public String getOrder(boolean tipoDoc, boolean vendedor) {
		StringBuilder orderBy = new StringBuilder();
		if(vendedor) {
			orderBy.append("nome");
		} else if (tipoDoc) {
			orderBy.append("origem");
		}
		return orderBy.toString();
	}

	/**
	 * Each value is written through its toString inside single quotes and joined by commas: values
	 * A and B give "'A','B'", and an empty list gives "".
	 */
	protected String getList(List<FormaPagamentoEnum> formas) {
		String retorno = "";
		for(FormaPagamentoEnum forma : formas){
			if(retorno.isEmpty())
				retorno = "'"+forma+"'";
			else
				retorno += ",'"+forma+"'";
		}
		return retorno;
	}
}
