/*
 * Copies printing settings from preferencia into parametroimpressao, one new row for each
 * preferencia row joined to its empresa. Old compact column names map onto new snake_case ones by
 * position only, so the two lists must stay in step. queryMultiForMigration returns null, which
 * up() treats like an empty list, so this single INSERT ... SELECT runs in one transaction.
 */
package br.com.velvonor.ecf.infraestrutura.migrations;

import java.util.List;

public class Migration_172 extends MigrationAbstract {

	@Override
	protected String queryForMigration() {
		
		sbQuery = new StringBuilder();
		// The Nth column named here receives the Nth SELECT expression below, so any column added,
		// removed or reordered must change in both lists at the same spot.
		sbQuery.append("INSERT INTO public.parametroimpressao ( ");
		sbQuery.append("empresa_id, tipo_impressora_nfce, tipo_impressora_auxiliar_venda, tipo_impressora_auxiliar_servico, tipo_impressora_credito_cliente, ");
		sbQuery.append("tipo_impressora_devolucao_troca, tipo_impressora_extrato_cfe, tipo_impressora_orcamento, tipo_impressora_ordem_servico, tipo_impressora_pedido, ");
		sbQuery.append("tipo_impressora_relatorio_movimentacao_caixa, tipo_impressora_termo_condicional, tipo_impressora_vale_compra, ");
		sbQuery.append("imprimir_automaticamente_nfce, imprimir_automaticamente_nfe, imprimir_automaticamente_auxiliar_venda, imprimir_automaticamente_extrato_cfe, ");
		sbQuery.append("imprimir_automaticamente_credito_cliente, imprimir_automaticamente_devolucao_troca, imprimir_automaticamente_orcamento, imprimir_automaticamente_ordem_servico, ");
		sbQuery.append("imprimir_automaticamente_pedido, imprimir_automaticamente_relatorio_gerencial, imprimir_automaticamente_relatorio_movimentacao_caixa, ");
		sbQuery.append("imprimir_automaticamente_relatorio_vale, imprimir_automaticamente_resumo_caixa, imprimir_automaticamente_termo_condicional, imprimir_canhoto_pedido, ");
		sbQuery.append("imprimir_codigo_barras_ordem_servico, margem_left_nfce, margem_left_termo_condicional, margem_left_auxiliar_venda, margem_left_pedido, ");
		sbQuery.append("margem_left_ordem_servico, margem_left_relatorio_movimentacao_caixa, margem_left_devolucao_troca, margem_left_credito_cliente, margem_left_orcamento, ");
		sbQuery.append("margem_left_extrato_cfe, margem_left_vale_compra, margem_left_relatorio_resumo_caixa, margem_left_auxiliar_servico, ");
		sbQuery.append("gerar_relatorio_detalhamento_vendas, gerar_relatorio_pedido_matricial, mensagem_termo_pedido, acionar_guilhotina_automaticamente ");
		sbQuery.append(") ");
		// By position, tipoimpressora fills tipo_impressora_nfce and imprimirautomaticamente fills
		// imprimir_automaticamente_nfce.
		sbQuery.append(" SELECT ");
		sbQuery.append("empresa.id, tipoimpressora, tipoimpressoraauxvenda, tipoimpressoraauxservico, tipoimpressoracreditocliente, ");
		sbQuery.append("tipoimpressoradevolucaotroca, tipoimpressoraextratocfe, tipoimpressoraorcamento, tipoimpressoraordemservico, ");
		sbQuery.append("tipoimpressorapedido, tipoimpressorarelatoriomovcaixa, tipoimpressoratermocondicional, tipoimpressoravalecompra, ");
		sbQuery.append("imprimirautomaticamente, imprimirautomaticamentenfe, imprimirautomaticamenteauxiliarvenda, imprimirautomaticamenteextratocfe, ");
		sbQuery.append("imprimirautomaticamentecreditocliente, imprimirautomaticamentedevolucaotroca, imprimirautomaticamenteorcamento, ");
		sbQuery.append("imprimirautomaticamenteordemservico, imprimirautomaticamentepedido, imprimirautomaticamenterelatoriogerencial, ");
		// By position, imprimir feeds imprimir_automaticamente_resumo_caixa, and
		// imprimirautomaticamenterelatoriovale feeds imprimir_automaticamente_relatorio_vale.
		sbQuery.append("imprimirautomaticamenterelatoriomovcaixa, imprimirautomaticamenterelatoriovale, imprimir, ");
		sbQuery.append("imprimirautomaticamentetermocondicional, imprimircanhotopedido, imprimircodigodebarras, ");
		// margemleftauxiliar lines up with margem_left_auxiliar_venda, and margemleftauxservico,
		// four names later, lines up with margem_left_auxiliar_servico.
		sbQuery.append("margemleftnfce, margemlefttermocondicional, margemleftauxiliar, margemleftpedido, margemleftordemservico, ");
		sbQuery.append("margemleftrelatoriomovcaixa, margemleftdevolucaotroca, margemleftcreditocliente, margemleftorcamento, margemleftextratocfe, ");
		sbQuery.append("margemleftvalecompra, margemleftrelatorioresumocaixa, margemleftauxservico, gerarrelatoriodetalhamentovendas, ");
		// acionarguilhotinhaautomaticamente is read as named here, and it fills
		// acionar_guilhotina_automaticamente.
		sbQuery.append("gerarrelatoriopedidomatricial, mensagemtermopedido, acionarguilhotinhaautomaticamente ");
		sbQuery.append(" FROM preferencia "); 
		// The inner join skips preferencia rows with no matching empresa. A company with several
		// preferencia rows gets the same number of parametroimpressao rows.
		sbQuery.append(" JOIN empresa ON preferencia.empresa_id = empresa.id ");
		// Rows are inserted in ascending empresa.id order.
		sbQuery.append(" ORDER BY empresa.id; ");
		
		return sbQuery.toString();
	}

	@Override
	protected List<String> queryMultiForMigration() {
		// up() checks for null before using the list, so returning null sends it on to
		// queryForMigration.
		return null;
	}

}
