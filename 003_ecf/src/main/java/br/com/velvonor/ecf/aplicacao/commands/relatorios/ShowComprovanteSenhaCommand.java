/*
 * Prints a ticket-number (senha) receipt for a gourmet order, in the 80mm or 58mm layout chosen by
 * the company's order-receipt printer type. It uses the same printer type and left margin as the
 * gourmet order receipt. The items are passed as the report's data, and only the ticket number is
 * sent as a parameter.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoImpressaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowComprovanteSenhaCommand extends VelvonorReportCommand {
	private static Logger log = LoggerFactory.getLogger(ShowComprovanteSenhaCommand.class);

	private List<GrupoImpressaoViewModel.Item> itens;
	private Integer senha;

	public ShowComprovanteSenhaCommand(Integer senha, List<GrupoImpressaoViewModel.Item> itensContaGourmet) {
		this.senha = senha;
		this.itens = itensContaGourmet;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// Only IMPRESSAO_80MM selects the wide layout, and every other type gets the 58mm one.
			if (EmpresaHelper.getParametrosGourmetEmpresaLogada().getTipoImpressoraComprovantePedido()
					.equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
				this.gerarRelatorioJrxml(Relatorios.COMPROVANTE_SENHA_80MM, "Não foi possível gerar o comprovante do pedido!",
						EmpresaHelper.getParametrosGourmetEmpresaLogada().getMargemLeftComprovantePedido(), itens);
			} else {
				this.gerarRelatorioJrxml(Relatorios.COMPROVANTE_SENHA_58MM, "Não foi possível gerar o comprovante do pedido!",
						EmpresaHelper.getParametrosGourmetEmpresaLogada().getMargemLeftComprovantePedido(), itens);
			}
		} catch (ParametrosGourmetException e) {
			// A ParametrosGourmetException from reading the parameters is logged and reported as
			// an error status, and no receipt is printed. Other exceptions propagate.
			log.error(e.getMessage());
			MessageHelper.createExceptionStatus("Erro ao gerar relatório", e);
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		// The value is put as received, with no check, so a null senha reaches the report as null.
		param.put("senha", senha);
		return param;
	}
}
