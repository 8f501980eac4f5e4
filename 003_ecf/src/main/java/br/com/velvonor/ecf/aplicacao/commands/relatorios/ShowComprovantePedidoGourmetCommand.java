/*
 * Prints the order receipt for a gourmet account, in the 80mm or 58mm layout chosen from the
 * company's gourmet parameters. The item list from the constructor is the report's data.
 * getParametros flattens the account into plain values, putting null wherever a related entity is
 * absent, and adds the ticket number (senha) supplied by the caller.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoImpressaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowComprovantePedidoGourmetCommand extends VelvonorReportCommand {
	private static Logger log = LoggerFactory.getLogger(ShowComprovantePedidoGourmetCommand.class);

	private ContaGourmet contaGourmet;
	private List<GrupoImpressaoViewModel.Item> itens;
	/**
	 * Passed straight through to the report. No null check is made, so it may be null.
	 */
	private Integer senha;

	public ShowComprovantePedidoGourmetCommand(ContaGourmet contaGourmet, List<GrupoImpressaoViewModel.Item> itensContaGourmet, Integer senha) {
		this.contaGourmet = contaGourmet;
		this.itens = itensContaGourmet;
		this.senha = senha;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// Only IMPRESSAO_80MM selects the wide layout. A ParametrosGourmetException from the
			// lookup jumps to the catch below before any report is generated.
			if (EmpresaHelper.getParametrosGourmetEmpresaLogada().getTipoImpressoraComprovantePedido()
					.equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
				this.gerarRelatorioJrxml(Relatorios.COMPROVANTE_PEDIDO_80MM, "Não foi possível gerar o comprovante do pedido!",
						EmpresaHelper.getParametrosGourmetEmpresaLogada().getMargemLeftComprovantePedido(), itens);
			} else {
				this.gerarRelatorioJrxml(Relatorios.COMPROVANTE_PEDIDO_58MM, "Não foi possível gerar o comprovante do pedido!",
						EmpresaHelper.getParametrosGourmetEmpresaLogada().getMargemLeftComprovantePedido(), itens);
			}
		} catch (ParametrosGourmetException e) {
			log.error(e.getMessage());
			MessageHelper.createExceptionStatus("Erro ao gerar relatório", e);
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("pedido_numero", contaGourmet.getId());
		// The card and table numbers are null-guarded, so an account that has only a table, or
		// only a card, still prints.
		param.put("cartao_numero", contaGourmet.getCartaoConsumo() != null ? contaGourmet.getCartaoConsumo().getNumeroInterno() : null);
		param.put("mesa_numero", contaGourmet.getMesa() != null ? contaGourmet.getMesa().getNumero() : null);
		// The name falls back in this order: the waiter, then the account's user, then the user of
		// the last change in its log, and otherwise null. For example, an account with no waiter
		// but with a user set prints that user's name.
		param.put("garcon_nome", contaGourmet.getGarcom() != null ? contaGourmet.getGarcom().getNome()
				: contaGourmet.getUsuario() != null ? contaGourmet.getUsuario().getNome()
						: contaGourmet.getLog() != null && contaGourmet.getLog().getUsuarioAlteracao() != null
								? contaGourmet.getLog().getUsuarioAlteracao().getNome()
								: null);
		param.put("observacoes", contaGourmet.getObservacao());
		param.put("mesa_referencia", contaGourmet.getMesaReferencia());
		param.put("senha", senha);
		param.put("cliente", contaGourmet.getCliente() != null ? contaGourmet.getCliente().getNome() : null);
		return param;
	}
}
