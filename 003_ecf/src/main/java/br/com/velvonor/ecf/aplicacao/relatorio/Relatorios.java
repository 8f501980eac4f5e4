/*
 * Holds the resource names of the report templates as public string constants, each built once
 * during class initialization from a base name passed to one of two private helpers. Names built
 * by relatorio get the shared PATH prefix and a ".jasper" suffix, while names built by
 * relatorioJrxml get only a ".jrxml" suffix and no directory part. Callers read the static fields
 * directly; nothing is stored per instance, and the class cannot be instantiated. Which form a
 * constant takes depends only on the helper it calls, not on where it sits in the file.
 */
package br.com.velvonor.ecf.aplicacao.relatorio;

/**
 * Acts only as a namespace for constants. The only constructor is private, so no outside class can
 * create an instance or extend this one. Reading any field here triggers class initialization,
 * which evaluates every helper-based initializer below in textual order.
 */
public class Relatorios {
	
	/**
	 * Rejects any call that gets past the private modifier, such as one made through reflection,
	 * by throwing before an instance can be used.
	 */
	private Relatorios() {
	    throw new IllegalStateException("Utility class");
	}

	/**
	 * PATH has a literal initializer, so it is a compile-time constant: its value is available to
	 * relatorio no matter where PATH sits among the fields, and other classes that read
	 * Relatorios.PATH get the literal inlined when they are compiled, so changing it also means
	 * recompiling those readers. The trailing slash matters because relatorio adds no separator of
	 * its own.
	 */
	public static final String	PATH																= "/reports/";

	/**
	 * Appends ".jasper" to the base name first, then puts PATH in front, so "semResultado" becomes
	 * "/reports/semResultado.jasper". The name is used exactly as given, with no trimming or case
	 * change. An empty name yields "/reports/.jasper", and a null name makes concat throw a
	 * NullPointerException; since every call happens in a static initializer, that would surface
	 * as an ExceptionInInitializerError on first use of the class.
	 */
	private static String relatorio(String nome) {
		return PATH.concat(nome.concat(".jasper"));
	}

	/**
	 * Returns only the base name plus ".jrxml", with no PATH prefix, so "recibo2" becomes
	 * "recibo2.jrxml". The result is a bare file name with no directory part, unlike relatorio.
	 * Null and empty names behave as in relatorio: null throws from concat, and empty yields
	 * ".jrxml".
	 */
	private static String relatorioJrxml(String nome) {
		return nome.concat(".jrxml");
	}

	/**
	 * These initializers call a method, so, unlike PATH, the fields are not compile-time
	 * constants. Readers in other classes fetch the value at run time, so a changed base name
	 * takes effect without recompiling them, but the fields cannot serve as switch case labels or
	 * annotation values. This one resolves to "/reports/semResultado.jasper".
	 */
	public static final String	SEM_RESULTADO													= relatorio("semResultado");
	public static final String	ANIVERSARIANTES													= relatorio("aniversariantes");
	public static final String	USUARIOS_ATIVOS													= relatorio("usuariosAtivos");
	public static final String	AUDITORIA_PRODUTO												= relatorio("auditoriaProduto");
	/**
	 * The base name need not match the constant name. This field resolves to
	 * "/reports/relatorioDeAlteracoesManuais.jasper", so finding the template behind a constant
	 * means reading the string literal, not the field name.
	 */
	public static final String 	MOVIMENTO_ESTOQUE_ALTERACOES_MANUAIS							= relatorio("relatorioDeAlteracoesManuais");
	/**
	 * Resolves to "/reports/parametrosEmpresa.jasper"; the path comes from the literal, whatever
	 * the field is called.
	 */
	public static final String 	PARAMETOS_EMPRESA												= relatorio("parametrosEmpresa");
	public static final String 	REGISTRO_INVENTARIO												= relatorio("relatorioInventario");
	public static final String	ESTOQUE_PRODUTOS_NOME											= relatorio("produtosEmpresaProduto");
	public static final String	ESTOQUE_PRODUTOS_BALANCO										= relatorio("produtosEmpresaBalanco");
	public static final String	ESTOQUE_PRODUTOS_NCM											= relatorio("produtosEmpresaNCM");
	public static final String	PRODUTOS_INATIVOS												= relatorio("produtosInativos");
	/**
	 * Resolves to "/reports/relatorioProdutos.jasper"; other product listings use different base
	 * names, such as produtosPorLote and produtosInativos.
	 */
	public static final String	RELATORIO_PRODUTOS												= relatorio("relatorioProdutos");
	public static final String	VENDAS_VENDEDOR													= relatorio("relatorioVendasPorVendedor");
	public static final String	VENDAS_VENDEDOR_RESUMIDO										= relatorio("relatorioVendasPorVendedorResumido");
	public static final String	SERVICO_VENDEDOR												= relatorio("relatorioServicoPorVendedor");
	public static final String	VENDAS_MARCA													= relatorio("relatorioVendasPorMarca");
	/**
	 * This and the next three constants each point to a separate compiled template, for example
	 * "/reports/relatorioVendaNotaPorClienteSintetico.jasper" and
	 * "/reports/relatorioVendaNotaPorClienteAnalitico.jasper"; nothing here shares a file between
	 * them.
	 */
	public static final String	VENDA_NOTA_CLIENTE_SINTETICO									= relatorio("relatorioVendaNotaPorClienteSintetico");
	public static final String	VENDA_NOTA_CLIENTE_ANALITICO									= relatorio("relatorioVendaNotaPorClienteAnalitico");
	public static final String	VENDA_NOTA_USUARIO_ANALITICO									= relatorio("relatorioVendaNotaPorUsuarioAnalitico");
	public static final String	VENDA_NOTA_VENDEDOR_ANALITICO									= relatorio("relatorioVendaNotaPorVendedorAnalitico");
	public static final String	DUPLICATA_NOTA													= relatorio("duplicataNota");
	public static final String	DUPLICATAS_PAGAS												= relatorio("duplicatasPagas");
	public static final String	DUPLICATAS_VENCIDAS												= relatorio("duplicatasVencidas");
	public static final String	DUPLICATA_REIMPRESSAO											= relatorio("duplicataReimpressao");
	public static final String	PRODUTO_NAO_PARAMETRIZADO										= relatorio("produtoNaoParametrizado");
	public static final String	PRODUTOS_POR_LOTE												= relatorio("produtosPorLote");
	/**
	 * Base names keep their capitals: this field resolves to "/reports/ReciboNota.jasper". The
	 * name must match the template file character for character wherever the lookup is case
	 * sensitive, as entries inside a jar are.
	 */
	public static final String	RECIBO_NOTA														= relatorio("ReciboNota");
	public static final String	RECIBO_NOTA_UNICA_VIA											= relatorio("ReciboNotaUnicaVia");
	/**
	 * The constant names put "NFE" in different positions, while the literals read
	 * "duplicatasNfeVencidas" and "duplicatasNfePagas". Each resolves to its own ".jasper" path
	 * under PATH.
	 */
	public static final String	DUPLICATAS_VENCIDAS_NFE											= relatorio("duplicatasNfeVencidas");
	public static final String	DUPLICATAS_NFE_PAGAS											= relatorio("duplicatasNfePagas");
	public static final String 	ITEM_CONSIGNACAO												= relatorio("relatorioItemConsignacao");
	/**
	 * ORCAMENTO and RELATORIO_ORCAMENTO, a few lines apart, have different literals
	 * ("reportOrcamento" and "relatorioOrcamento"), so they resolve to two different files.
	 */
	public static final String 	ORCAMENTO														= relatorio("reportOrcamento");
	public static final String 	ORCAMENTO_DETALHADO												= relatorio("reportOrcamentoDetalhado");
	public static final String 	PEDIDO															= relatorio("reportPedido");
	public static final String 	PEDIDO_ECONOMICO												= relatorio("reportPedidoEconomico");
	/**
	 * Characters such as the hyphen pass through unchanged, so this becomes
	 * "/reports/reportPedido-58.jasper".
	 */
	public static final String 	PEDIDO_58														= relatorio("reportPedido-58");
	public static final String 	RELATORIO_ORCAMENTO												= relatorio("relatorioOrcamento");
	public static final String 	RELATORIO_ORCAMENTO_PRAZO										= relatorio("relatorioOrcamentoPrazo");
	public static final String 	RELATORIO_DEVOLUCOES_TROCAS_PRODUTOS							= relatorio("relatorioDevolucoesTrocasProdutos");
	public static final String 	RELATORIO_ORCAMENTO_DETALHADO									= relatorio("relatorioOrcamentoDetalhado");
	public static final String 	RELATORIO_PEDIDO												= relatorio("relatorioPedido");
	public static final String 	RELATORIO_PEDIDO_AGRUPADO										= relatorio("relatorioPedidoAgrupado");
	/**
	 * The literals for this pair differ by more than a suffix: "movimentacaoCaixa" and
	 * "movimentacaoCaixaDetalhadoContas". The ".jrxml" variants further down use
	 * "movimentacaoCaixa-IMPFIS" and "movimentacaoCaixa-58".
	 */
	public static final String	MOVIMENTACAO_CAIXA 												= relatorio("movimentacaoCaixa");
	public static final String	MOVIMENTACAO_CAIXA_DETALHADO									= relatorio("movimentacaoCaixaDetalhadoContas");
	public static final String 	ESPELHO_CAIXA													= relatorio("espelhoCaixa");
	public static final String 	RELATORIO_CLIENTES_DETALHADO									= relatorio("relatorioClientesDetalhado");
	public static final String 	RELATORIO_CLIENTES_RESUMIDO										= relatorio("relatorioClientesResumido");
	public static final String	PRODUTO_QUANTIDADE_NEGATIVA										= relatorio("produtoQuantidadeNegativa");
	public static final String	CARTA_CORRECAO													= relatorio("relatorioCartaCorrecao");
	public static final String 	CONTAS_PAGAR_PERIODO											= relatorio("contasPagarPeriodo");
	public static final String 	CONTAS_RECEBER_PERIODO											= relatorio("contasReceberPeriodo");
	public static final String 	CONTAS_PAGAR_RECEBER_VENCIDAS									= relatorio("contasPagarReceberVencidas");
	public static final String 	CONTAS_VINCENDAS												= relatorio("contasVincendas");
	public static final String 	CONTAS_BAIXADAS													= relatorio("contasBaixadas");
	public static final String 	CHEQUES_EMITIDOS												= relatorio("chequesEmitidos");
	public static final String 	MOVIMENTACOES_BANCARIAS											= relatorio("movimentacaoBancaria");
	public static final String 	EXTRATO_MOVIMENTACOES_BANCARIAS									= relatorio("extratoMovimentacaoBancaria");
	/**
	 * RELATORIO_ANOTACAO_PEDIDO and RELATORIO_DE_ANOTACAO_PEDIDO differ in their literals,
	 * "reportAnotacaoPedido" and "relatorioAnotacaoPedido", so the two names yield
	 * "/reports/reportAnotacaoPedido.jasper" and "/reports/relatorioAnotacaoPedido.jasper".
	 */
	public static final String 	RELATORIO_ANOTACAO_PEDIDO										= relatorio("reportAnotacaoPedido");
	public static final String	RELATORIO_DE_ANOTACAO_PEDIDO									= relatorio("relatorioAnotacaoPedido");
	public static final String	RELATORIO_DE_NOTAS_ANALITICO									= relatorio("relatorioNotasAnalitico");
	public static final String 	RELATORIO_DE_NOTAS_TECNICO										= relatorio("relatorioNotasTecnico");
	public static final String 	RELATORIO_CONTAS_LANCADAS										= relatorio("relatorioContasLancadas");
	public static final String 	RELATORIO_SALDO_INICAL_CONTA									= relatorio("relatorioSaldoInicialConta");
	public static final String 	PRODUTOS_POR_DEPARTAMENTO										= relatorio("produtosPorDepartamento");
	public static final String 	RELATORIO_CLIENTES_POR_MUNICIPIO								= relatorio("relatorioClientesPorMunicipio");
	public static final String 	RELATORIO_GRAFICO_CONTAS										= relatorio("relatorioGraficoContas");
	public static final String 	RELATORIO_FICHA_CLIENTES										= relatorio("fichaClientes");
	public static final String	MOVIMENTO_ESTOQUE_DETALHADO										= relatorio("movimentoEstoqueDetalhado");
	public static final String	MOVIMENTO_ESTOQUE_RESUMIDO										= relatorio("movimentoEstoqueResumido");
	public static final String	RELATORIO_RECIBOS_EMITIDOS										= relatorio("relatorioRecibosEmitidos");
	public static final String	CHEQUES_RECEBIDOS												= relatorio("chequesRecebidos");
	public static final String	RELATORIO_VALE_FUNCIONARIO										= relatorio("relatorioValeFuncionario");
	public static final String	PROMOCAO_PRODUTOS												= relatorio("produtoPromocao");
	public static final String	LIQUIDACAO_PRODUTOS												= relatorio("produtoLiquidacao");
	public static final String	VENDA_NFC_VENDEDOR_ANALITICO									= relatorio("vendaNfcPorVendedorAnalitico");
	public static final String	VENDAS_ANALITICO_DETALHADO										= relatorio("relatorioVendasAnaliticoDetalhado");
	public static final String	VENDAS_ANALITICO_SIMPLIFICADO									= relatorio("relatorioVendasAnaliticoSimplificado");
	public static final String	VENDAS_ANALITICO_DETALHADO_TABELA_PRECO							= relatorio("relatorioVendasAnaliticoDetalhadoTabelaPreco");
	public static final String	NFC_EMITIDAS													= relatorio("notaFiscalConsumidorEmitidas");
	public static final String	NFC_CLIENTE_SINTETICO											= relatorio("vendaNfcClienteSintetico");
	public static final String	NFC_CLIENTE_ANALITICO											= relatorio("vendaNfcClienteAnalitico");
	/**
	 * This group builds four separate paths, such as "/reports/relatorioApuracaoIcmsNFCe.jasper"
	 * and "/reports/relatorioApuracaoPisCofinsNf.jasper". The SAT pair at the end of the compiled
	 * group follows the same pattern with "Sat" in the literal.
	 */
	public static final String	NFC_APURACAO													= relatorio("relatorioApuracaoIcmsNFCe");
	public static final String	NFC_APURACAO_PIS												= relatorio("relatorioApuracaoPisCofinsNfc");
	public static final String	NF_APURACAO														= relatorio("relatorioApuracaoIcmsNFe");
	public static final String	NF_APURACAO_PIS													= relatorio("relatorioApuracaoPisCofinsNf");
	public static final String	INADIMPLENTES_RESUMIDO											= relatorio("relatorioInadimplentesResumido");
	public static final String	INADIMPLENTES_DETALHADO											= relatorio("relatorioInadimplentesDetalhado");
	public static final String	NOTAS_COMPRA_PERIODO											= relatorio("relatorioNotaCompra");
	public static final String	NOTAS_COMPRA_PERIODO_DETALHADO									= relatorio("relatorioNotaCompraDetalhado");
	public static final String	TABELA_PRECOS													= relatorio("tabelaDePreco");
	public static final String	TABELA_PRECOS_APRAZO											= relatorio("tabelaDePrecoAPrazo");
	/**
	 * The size marker is part of the literal and is kept as written:
	 * "/reports/relatorioEtiqueta33x3.jasper".
	 */
	public static final String	RELATORIO_ETIQUETAS_33X3										= relatorio("relatorioEtiqueta33x3");
	public static final String	ORDEM_SERVICO													= relatorio("reportOrdemServico");
	public static final String	ORDEM_SERVICO_ECONOMICO											= relatorio("reportOrdemServicoEconomico");
	/**
	 * The path uses the literal exactly as spelled, "/reports/ranckClientes.jasper", which does
	 * not follow the field name; the file on disk must carry this spelling.
	 */
	public static final String	RELATORIO_RANK_CLIENTE											= relatorio("ranckClientes");
	public static final String	PRODUTOS_POR_MARCA												= relatorio("produtosPorMarca");
	public static final String	RELATORIO_VALE_CLIENTE											= relatorio("relatorioValeCliente");
	public static final String	RELATORIO_CUSTO_X_LUCRO											= relatorio("produtosCustoXLucro");
	public static final String	RELATORIO_ORDENS_SERVICOS_EMITIDAS								= relatorio("relatorioOrdensDeServicos");
	public static final String	CARTA_CORRECAO_CTE												= relatorio("relatorioCartaCorrecaoCte");
	public static final String	CONHECIMENTO_CST												= relatorio("relatorioConhecimentoCst");
	public static final String	DEVOLUCAO_TROCA													= relatorio("devolucaoTroca");
	public static final String	COMPROVANTE_CREDITO												= relatorio("comprovanteCredito");
	public static final String	MOVIMENTACAO_VENDA												= relatorio("relatorioMovimentacoesVenda");
	public static final String	RESUMO_MOVIMENTACAO_CLIENTE										= relatorio("relatorioResumoMovimentacaoCliente");
	/**
	 * These two field names have no underscores, but their values follow the usual rule, for
	 * example "/reports/relatorioManifestoSintetico.jasper".
	 */
	public static final String	RELATORIOMANIFESTOSINTETICO										= relatorio("relatorioManifestoSintetico");
	public static final String	RELATORIOMANIFESTOANALISTICO									= relatorio("relatorioManifestoAnalitico");
	public static final String	RELATORIO_CTES_EMITIDOS											= relatorio("relatorioCtesEmitidos");
	public static final String	RELATORIO_CTES_EMITIDOS_DETALHADO								= relatorio("relatorioCtesEmitidosDetalhado");
	public static final String	CONHECIMENTO_USUARIO_ANALITICO									= relatorio("relatorioConhecimentoUsuarioAnalitico");
	public static final String	CONHECIMENTO_TOMADOR											= relatorio("relatorioConhecimentoTomador");
	public static final String	DETALHAMENTO_NOTA												= relatorio("relatorioDetalhamentoNotaFiscal");
	public static final String	VENDAS_DEPARTAMENTO												= relatorio("relatorioVendasPorDepartamento");
	public static final String	VENDAS_DEPARTAMENTO_TODAS_VENDAS								= relatorio("relatorioVendasPorDepartamentoTodasVendas");
	public static final String	VENDAS_DEPARTAMENTO_AGRUPAMENTO_TODAS_VENDAS					= relatorio("relatorioVendasPorDepartamentoAgrupamentoTodasVendas");
	public static final String	CONFERENCIA_CAIXA												= relatorio("conferenciaCaixa");
	public static final String	HISTORICO_PRECO_COMPRA_PRODUTO									= relatorio("historicoPrecoCompraProduto");
	public static final String	HISTORICO_PRECO_COMPRA_FORNECEDOR								= relatorio("historicoPrecoCompraFornecedor");
	public static final String	RANKING_PRODUTOS_VENDIDOS										= relatorio("rankingProdutos");
	public static final String	CONTAS_PERIODO_MES												= relatorio("contasPeriodoMes");
	public static final String	MEDIA_PROJECAO_VENDAS											= relatorio("mediaProjecaoVendas");
	public static final String	PRODUTOS_ABAIXO_MINIMO											= relatorio("produtosAbaixoMinimo");
	public static final String	PRODUTOS_VALIDADE												= relatorio("produtosValidade");
	public static final String	CONTROLE_VALIDADE												= relatorio("controleValidade");
	public static final String	VENDAS_CLIENTE_AGRUPADO											= relatorio("relatorioVendasPorClienteAgrupado");
	public static final String	VENDAS_POR_CLIENTE												= relatorio("relatorioVendasPorCliente");
	public static final String	VENDAS_DEPARTAMENTO_AGRUPAMENTO									= relatorio("relatorioVendasPorDepartamentoAgrupamento");
	public static final String	VENDAS_POR_FORNECEDOR											= relatorio("relatorioVendasPorFornecedor");
	public static final String	ORDEM_SERVICO_DETALHADO											= relatorio("relatorioOrdemServicoDetalhado");
	public static final String	TRIBUTACAO_MONOFASICA_NFC										= relatorio("relatorioTributacaoMonofasicaNFCe");
	/**
	 * RPS and RPS_UNITARIA resolve to "/reports/reciboProvisorioServicoRPS.jasper" and
	 * "/reports/reciboProvisorioServicoRPSUnitario.jasper"; the "58MM" and 80MM service receipts
	 * further down are ".jrxml" names instead.
	 */
	public static final String	RPS																= relatorio("reciboProvisorioServicoRPS");
	public static final String	RPS_UNITARIA													= relatorio("reciboProvisorioServicoRPSUnitario");
	public static final String	RECIBOAUXILIARSERVICO											= relatorio("relatorioComprovanteServico");
	public static final String 	RELATORIO_NFS_ANALITICO											= relatorio("relatorioNFSeAnalitico");
	public static final String 	RELATORIO_NFS_SINTETICO											= relatorio("relatorioNFSeSintetico");
	public static final String 	RELATORIO_NFS_SINTETICO_CLIENTE									= relatorio("relatorioNFSeSinteticoCliente");
	public static final String 	RELATORIO_AUXSERVICO_ANALITICO									= relatorio("relatorioAnaliticoAuxiliarServico");
	public static final String	RELATORIO_AUXSERVICO_SINTETICO									= relatorio("relatorioSinteticoAuxiliarServico");
	public static final String	RELATORIO_AUXSERVICO_SINTETICO_CLIENTE							= relatorio("relatorioSinteticoAuxiliarServicoCliente");
	public static final String 	INUTILIZACOES													= relatorio("relatorioInutilizacoes");
	public static final String 	DRE_VENCIMENTO													= relatorio("relatorioDREVencimento");
	public static final String 	DRE_PAGAMENTO													= relatorio("relatorioDREPagamento");
	public static final String	RELATORIO_DESEMPENHO_FINANCEIRO_RESUMIDO						= relatorio("relatorioDesempenhoFinanceiroResumido");
	public static final String	RELATORIO_DESEMPENHO_FINANCEIRO_DETALHADO						= relatorio("relatorioDesempenhoFinanceiroDetalhado");
	public static final String	EXTRATO_CUPOM_FISCAL											= relatorio("extratoCupomFiscal");
	public static final String	EXTRATO_CUPOM_FISCAL_CANCELAMENTO								= relatorio("extratoCupomFiscalCancelamento");
	public static final String 	CFE_SAT_EMITIDOS												= relatorio("cupomFiscalEmitidos");
	public static final String 	PEDIDO_MATRICIAL	 											= relatorio("reportPedidoMatricial");
	public static final String 	RELATORIO_EQUIPAMENTO	 										= relatorio("reportEquipamentos");
	public static final String 	RELATORIO_EQUIPAMENTO_RESUMIDO	 		 						= relatorio("reportEquipamentoResumido");
	public static final String 	RELATORIO_ETIQUETA_ORDEM	 									= relatorio("relatorioEtiquetaOrdem");
	/**
	 * The literal differs from the field name: it yields
	 * "/reports/relatorioEtiquetaOrdemServico2_2X3X2.jasper", while the next line yields
	 * "/reports/relatorioEtiquetaOrdemServico3_8X2_1.jasper". Underscores and capital X pass
	 * through as written.
	 */
	public static final String 	RELATORIO_ETIQUETA_ORDEM_SERVICO2_2X3_2	 					= relatorio("relatorioEtiquetaOrdemServico2_2X3X2");
	public static final String 	RELATORIO_ETIQUETA_ORDEM_SERVICO3_8X2_1	 					= relatorio("relatorioEtiquetaOrdemServico3_8X2_1");
	public static final String 	RELATORIO_ETIQUETA_PEDIDO_10X6_5		 						= relatorio("relatorioEtiquetaPedido10X6_5");
	public static final String 	RELATORIO_HISTORICO_VENDA	 									= relatorio("reportHistoricoVenda");
	public static final String	SAT_APURACAO													= relatorio("relatorioApuracaoIcmsSat");
	public static final String	SAT_APURACAO_PIS												= relatorio("relatorioApuracaoPisCofinsSat");
	public static final String	SERVICO_PERIODO													= relatorio("relatorioServicosPeriodo");
	public static final String  RELATORIO_CONSIGNACAO_DETALHADO                                 = relatorio("reportConsignacaoDetalhado");
  public static final String  RELATORIO_CONSIGNACAO_RESUMIDO									= relatorio("reportConsignacaoResumido"); 
  /**
   * EXTRATO_CONTA resolves to "/reports/reportExtratoContas.jasper". RELATORIO_EXTRATO_CONTAS
   * below resolves to "/reports/relatorioExtratoContas.jasper", and EXTRATO_DE_CONTAS_80MM to the
   * bare name "reportExtratoConta-IMPFIS.jrxml", so the three similar names map to three distinct
   * files.
   */
  public static final String  EXTRATO_CONTA                                                    = relatorio("reportExtratoContas");
	public static final String 	TESTE_IMPRESSAO													= relatorio("testeImpressao");	
	public static final String 	NOTA_FISCAL_DESTINADA											= relatorio("relatorioNotaImportada");
	public static final String  RELATORIO_SALARIO												= relatorio("relatorioSalario");
	public static final String	RELATORIO_PEDIDO_DETALHADO										= relatorio("relatorioPedidoDetalhado");
	public static final String RELATORIO_EXTRATO_CREDIARIO 										= relatorio("relatorioExtratoCrediario"); 
	public static final String PRE_ORCAMENTO													= relatorio("reportPreOrcamento");
	public static final String PRE_ORDEM_SERVICO												= relatorio("reportPreOrdemServico");
	public static final String RELATORIO_COMPROMISSOS											= relatorio("relatorioCompromissos");
	/**
	 * The four chart constants differ only by the period word in the literal, for example
	 * "/reports/reportGraficoComparativoVendasMensal.jasper".
	 */
	public static final String GRAFICO_COMPARATIVO_VENDAS_MENSAL				        		    = relatorio("reportGraficoComparativoVendasMensal");
	public static final String GRAFICO_COMPARATIVO_VENDAS_SEMESTRAL				        		    = relatorio("reportGraficoComparativoVendasSemestral");
	public static final String GRAFICO_COMPARATIVO_VENDAS_BIMESTRAL				        		    = relatorio("reportGraficoComparativoVendasBimestral");
	public static final String GRAFICO_COMPARATIVO_VENDAS_TRIMESTRAL				        		= relatorio("reportGraficoComparativoVendasTrimestral");	
	public static final String RELATORIO_COMISSIONAMENTO										= relatorio("relatorioComissionamento");
	public static final String RELATORIO_COMISSIONAMENTO_SERVICO								= relatorio("relatorioComissionamentoServico");
	public static final String	RELATORIO_RANKING_SERVICOS										= relatorio("reportRankingServicos");
	/**
	 * This base name is shared with RELATORIO_ETIQUETA_ENDERECAMENTO_JRXML further down. Because
	 * they go through different helpers, one gives
	 * "/reports/relatorioEtiquetaEnderecamento.jasper" and the other
	 * "relatorioEtiquetaEnderecamento.jrxml".
	 */
	public static final String  RELATORIO_ETIQUETA_ENDERECAMENTO 								= relatorio("relatorioEtiquetaEnderecamento");
	public static final String  DELIVERY_ENTREGAS 												= relatorio("relatorioEntregasDelivery");
	public static final String  DELIVERY_ENTREGAS_SIMPLI										= relatorio("relatorioEntregasDeliverySimpli");
	public static final String  DELIVERY_ENTREGAS_80MM											= relatorio("relatorioEntregasDeliveryImp80");
	public static final String 	RELATORIO_PEDIDO_COMPRA											= relatorio("reportPedidoCompra");
	public static final String 	REGISTRO_INVENTARIO_RETROATIVO									= relatorio("relatorioInventarioRetroativo");
	public static final String 	RELATORIO_RESUMO_VENDAS_A4										= relatorio("resumoDeVendasA4");
	public static final String 	RELATORIO_BOLETOS_EMITIDOS										= relatorio("relatorioBoletosEmitidos");
	public static final String	RELATORIO_RESUMO_CAIXA_A4										= relatorio("ResumoDeCaixaA4");
	/**
	 * The hyphenated literal yields "/reports/resumoDeVendasA4-SemCabecalho.jasper"; the period
	 * variant near the end appends "-Periodo" to this same base.
	 */
	public static final String	RELATORIO_RESUMO_VENDAS_A4_SEM_CABECALHO						= relatorio("resumoDeVendasA4-SemCabecalho");
	public static final String 	RELATORIO_NCM_PRODUTO											= relatorio("reportNcmProdutos");
	public static final String 	TAXA_SERVICO													= relatorio("relatorioTaxaServico");
	public static final String 	TAXA_ENTREGA_VENDAS												= relatorio("relatorioTaxaEntregaVendas");
	public static final String 	ORDEM_ENTREGA_ROMANEIO_RESUMIDO									= relatorio("relatorioOrdemEntregaRomaneioResumido");
	public static final String 	ORDEM_ENTREGA_ROMANEIO_DETALHADO								= relatorio("relatorioOrdemEntregaRomaneioDetalhado");
	public static final String 	ORDEM_ENTREGA_ITINERARIO_RESUMIDO								= relatorio("relatorioOrdemEntregaItinerarioResumido");
	public static final String 	ORDEM_ENTREGA_ITINERARIO_DETALHADO								= relatorio("relatorioOrdemEntregaItinerarioDetalhado");
	public static final String 	RELATORIO_VENDA_SEM_TAXA_SERVICO								= relatorio("relatorioVendasSemTaxaServico");
	public static final String 	RELATORIO_CUSTO_NFE												= relatorio("relatorioCustoNFe");
	public static final String 	RELATORIO_CLIENTES_INERTES										= relatorio("relatorioClientesInertes");
	/**
	 * A distinct file from EXTRATO_CONTA above: "/reports/relatorioExtratoContas.jasper".
	 */
	public static final String 	RELATORIO_EXTRATO_CONTAS										= relatorio("relatorioExtratoContas");
	public static final String 	RELATORIO_PRODUTOS_INERTES										= relatorio("relatorioProdutosInertes");
	public static final String 	RELATORIO_RESUMO_ENTRADAS_SAIDAS								= relatorio("resumoEntradasSaidas");
	public static final String 	RELATORIO_RESUMO_ENTRADAS_SAIDAS_MANAGER						= relatorio("resumoEntradasSaidasManager");
	public static final String 	CHECKLIST_ORDEM_SERVICO											= relatorio("reportOrdemServicoChecklist");
	public static final String 	CHECKLIST_ORDEM_SERVICO_PRODUTO_SERVICO							= relatorio("reportOrdemServicoChecklistProdutoServico");	
	/**
	 * Resolves to "/reports/rankingProdutosVendidosFornecedor.jasper"; RANKING_PRODUTOS_VENDIDOS
	 * earlier uses the shorter literal "rankingProdutos".
	 */
	public static final String	RANKING_PRODUTOS_VENDIDOS_FORNECEDOR							= relatorio("rankingProdutosVendidosFornecedor");


	//JRXML

	public static final String 	CONDICIONAL_58MM												= relatorioJrxml("relatorioItemConsignacao-58");
	/**
	 * From here most fields use relatorioJrxml, so the value is a bare name: this one is
	 * "reportOrdemServico-58.jrxml", with no "/reports/" prefix and no ".jasper" suffix.
	 */
	public static final String 	ORDEM_SERVICO_58MM												= relatorioJrxml("reportOrdemServico-58");
	public static final String 	VALE_PRESENTE_58MM												= relatorioJrxml("relatorioValeClienteBobina-58");
	public static final String 	COMPROVANTE_CREDITO_58MM										= relatorioJrxml("comprovanteCredito-58");
	/**
	 * Suffix parts such as "-58" and "-IMPFIS" are kept as written and in the given order, so the
	 * 58 variant becomes "comprovantePedidoDelivery-58-IMPFIS.jrxml".
	 */
	public static final String 	COMPROVANTE_PEDIDO_DELIVERY_80MM								= relatorioJrxml("comprovantePedidoDelivery-IMPFIS");
	public static final String 	COMPROVANTE_PEDIDO_DELIVERY_58MM								= relatorioJrxml("comprovantePedidoDelivery-58-IMPFIS");

	public static final String	RELATORIO_RESUMO_CAIXA_58MM										= relatorioJrxml("ResumoDeCaixa-58");
	public static final String	RELATORIO_RESUMO_VENDAS_58MM									= relatorioJrxml("ResumoDeVendas-IMPFIS-58");

	/**
	 * Despite the field name, the literal is "relatorioEtiquetaEnderecamento14x21Pedido", giving
	 * "relatorioEtiquetaEnderecamento14x21Pedido.jrxml"; the next field gives
	 * "relatorioEtiquetaEnderecamentoPedido.jrxml".
	 */
	public static final String 	RELATORIO_ETIQUETA_PEDIDO										= relatorioJrxml("relatorioEtiquetaEnderecamento14x21Pedido");
	public static final String 	RELATORIO_ETIQUETA_PEDIDO_MENOR									= relatorioJrxml("relatorioEtiquetaEnderecamentoPedido");

	public static final String	CONDICIONAL_80MM												= relatorioJrxml("relatorioItemConsignacao-IMPFIS");
	public static final String 	PEDIDO_80MM														= relatorioJrxml("reportPedido-IMPFIS");
	public static final String 	ORCAMENTO_80MM													= relatorioJrxml("reportOrcamento-IMPFIS");
	public static final String 	ORCAMENTO_58MM													= relatorioJrxml("reportOrcamento-58");
	public static final String 	ORDEM_SERVICO_80MM												= relatorioJrxml("reportOrdemServico-IMPFIS");
	public static final String 	COMPROVANTE_CREDITO_80MM										= relatorioJrxml("comprovanteCredito-IMPFIS");
	public static final String 	DEVOLUCAO_TROCA_80MM											= relatorioJrxml("devolucaoTroca-IMPFIS");
	public static final String 	DEVOLUCAO_TROCA_58MM											= relatorioJrxml("devolucaoTroca-58");

	public static final String 	MOVIMENTACAO_CAIXA_80MM											= relatorioJrxml("movimentacaoCaixa-IMPFIS");
	public static final String 	MOVIMENTACAO_CAIXA_58MM											= relatorioJrxml("movimentacaoCaixa-58");
	public static final String 	RELATORIO_RESUMO_VENDAS_80MM									= relatorioJrxml("ResumoDeVendas-IMPFIS");
	public static final String	RELATORIO_VALE_FUNCIONARIO_80MM									= relatorioJrxml("relatorioValeFuncionario-IMPFIS");

	/**
	 * The field name mentions VENDAS, but the literal is "ResumoDeCaixaLista-IMPFIS", so the value
	 * is "ResumoDeCaixaLista-IMPFIS.jrxml".
	 */
	public static final String	RELATORIO_RESUMO_VENDAS_LIST_80MM								= relatorioJrxml("ResumoDeCaixaLista-IMPFIS");
	public static final String 	RELATORIO_RESUMO_SERVICOS_80MM									= relatorioJrxml("ResumoDeServicos-IMPFIS");
	/**
	 * Resolves to "ResumoDeServicos-IMPFIS-58.jrxml"; the value comes from the literal, not from
	 * the number in the field name.
	 */
	public static final String 	RELATORIO_RESUMO_SERVICOS_55MM									= relatorioJrxml("ResumoDeServicos-IMPFIS-58");
	public static final String	RELATORIO_RESUMO_SERVICOS_80MM_SEM_CABECALHO					= relatorioJrxml("ResumoDeServicos-IMPFIS-SemCabecalho");
	public static final String 	RELATORIO_RESUMO_SERVICOS_58MM_SEM_CABECALHO					= relatorioJrxml("ResumoDeServicos-IMPFIS-SemCabecalho-58");

	public static final String  RELATORIO_GERENCIAL_80MM										= relatorioJrxml("auxiliarVendaGerencial-IMPFIS");

	/**
	 * RECIBO and RECIBO_80MM share the base "recibo2", giving "recibo2.jrxml" and
	 * "recibo2-IMPFIS.jrxml".
	 */
	public static final String	RECIBO															= relatorioJrxml("recibo2");
	public static final String	RECIBO_80MM														= relatorioJrxml("recibo2-IMPFIS");
	public static final String 	RECIBO_NOTA_80MM												= relatorioJrxml("ReciboNota-IMPFIS");

	public static final String	EXTRATO_CUPOM_FISCAL_80MM										= relatorioJrxml("extratoCupomFiscal-IMPFIS");
	public static final String	EXTRATO_CUPOM_FISCAL_58MM										= relatorioJrxml("extratoCupomFiscal-58");
	public static final String	EXTRATO_CUPOM_FISCAL_CANCELAMENTO_80MM							= relatorioJrxml("extratoCupomFiscalCancelamento-IMPFIS");
	public static final String	EXTRATO_CUPOM_FISCAL_CANCELAMENTO_58MM							= relatorioJrxml("extratoCupomFiscalCancelamento-58");

	public static final String	RELATORIO_RESUMO_CAIXA_80MM										= relatorioJrxml("ResumoDeCaixa-IMPFIS");
	public static final String 	SANGRIA_CAIXA_80MM												= relatorioJrxml("SangriasCaixa-IMPFIS");
	public static final String 	SANGRIA_CAIXA_58MM												= relatorioJrxml("SangriasCaixa-58-IMPFIS");
	/**
	 * Unlike its sibling VALE_PRESENTE_58MM, which uses "relatorioValeClienteBobina-58", this
	 * literal has no suffix, so the value is "relatorioValeClienteBobina.jrxml".
	 */
	public static final String 	VALE_PRESENTE_80MM												= relatorioJrxml("relatorioValeClienteBobina");

	public static final String	RESUMO_DE_CONTAS_80MM											= relatorioJrxml("resumoDeContas-IMPFIS");
	public static final String	EXTRATO_DE_CONTAS_80MM											= relatorioJrxml("reportExtratoConta-IMPFIS");

	public static final String  RELATORIO_AUX_SERVICO_80MM										= relatorioJrxml("AuxiliarServico-IMPFIS");
	public static final String  RECIBOAUXILIARSERVICO_58MM										= relatorioJrxml("AuxiliarServico-58mm");

	/**
	 * These two comission entries are ".jrxml" names, while RELATORIO_COMISSIONAMENTO and
	 * RELATORIO_COMISSIONAMENTO_SERVICO earlier are full "/reports/...jasper" paths.
	 */
	public static final String 	RELATORIO_COMISSIONAMENTO_RESUMIDO								= relatorioJrxml("relatorioComissionamentoResumido");
	public static final String 	RELATORIO_COMISSIONAMENTO_MARCAS								= relatorioJrxml("relatorioComissionamentoMarcas");

	public static final String  RELATORIO_ETIQUETA_ENDERECAMENTO_JRXML 							= relatorioJrxml("relatorioEtiquetaEnderecamento");
	public static final String  RELATORIO_ETIQUETA_ENDERECAMENTO_ETIQUETA_JRXML	 				= relatorioJrxml("relatorioEtiquetaEnderecamentoEtiqueta");
	/**
	 * Label sizes stay in the literal as typed, including lower-case x and underscores:
	 * "relatorioEtiquetaEnderecamento9_8x5_5.jrxml" and, on this line,
	 * "relatorioEtiquetaEnderecamento14x21.jrxml".
	 */
	public static final String  ETIQUETA_ENDERECAMENTO_14X21 									= relatorioJrxml("relatorioEtiquetaEnderecamento14x21");
	public static final String  ETIQUETA_ENDERECAMENTO_10X7 									= relatorioJrxml("relatorioEtiquetaEnderecamento10x7");
	public static final String  ETIQUETA_ENDERECAMENTO_10X7_BOBINA 								= relatorioJrxml("relatorioEtiquetaEnderecamentoBobina10x7");
	public static final String  ETIQUETA_ENDERECAMENTO_9_8x5_5 									= relatorioJrxml("relatorioEtiquetaEnderecamento9_8x5_5");
	
	public static final String  RELATORIO_CONFERENCIA_MESA_80MM						 			= relatorioJrxml("conferenciaMesa-IMPFIS");
	public static final String  RELATORIO_CONFERENCIA_MESA_AGRUPADO_80MM						 	= relatorioJrxml("conferenciaMesaAgrupado-IMPFIS");
	public static final String  RELATORIO_CONFERENCIA_ESTORNO_ITEM_80MM			             	= relatorioJrxml("conferenciaEstornoItem-IMPFIS");
	public static final String  RELATORIO_CONFERENCIA_MESA_58MM									= relatorioJrxml("conferenciaMesa-58-IMPFIS");
	public static final String  RELATORIO_CONFERENCIA_MESA_AGRUPADO_58MM						= relatorioJrxml("conferenciaMesaAgrupado-58-IMPFIS");

	public static final String 	COMPROVANTE_PEDIDO_80MM											= relatorioJrxml("comprovantePedidoGourmet-IMPFIS");
	public static final String 	COMPROVANTE_PEDIDO_58MM											= relatorioJrxml("comprovantePedidoGourmet-58-IMPFIS");
	public static final String	COMPROVANTE_SENHA_80MM											= relatorioJrxml("comprovanteSenha-IMPFIS");
	public static final String	COMPROVANTE_SENHA_58MM											= relatorioJrxml("comprovanteSenha-58-IMPFIS");
	/**
	 * Although this block mostly holds ".jrxml" names, these three fields call relatorio, so they
	 * resolve to full paths such as "/reports/reportMesasCartoesCancelados.jasper".
	 */
	public static final String	RELATORIO_CONTAGOURMET_CANCELADAS								= relatorio("reportMesasCartoesCancelados");
	public static final String	RELATORIO_CONTAGOURMET_FINALIZADOS								= relatorio("reportMesasCartoesFinalizados");
	public static final String RELATORIO_ANALISE_MEDIA_PREPARO_ITENS							= relatorio("reportMediaPreparoItemGourmet");

	public static final String	RELATORIO_COMPROVANTE_DELIVERY_80MM								= relatorioJrxml("deliveryComprovante-IMPFIS");
	public static final String	RELATORIO_RECIBO_ACERTO_ENTREGADOR								= relatorioJrxml("ReciboAcertoEntregador-IMPFIS");
	public static final String	RELATORIO_COMPROVANTE_DELIVERY_58MM								= relatorioJrxml("deliveryComprovante58-IMPFIS");	
	/**
	 * TAXA_ENTREGA is the bare "relatorioTaxaEntrega.jrxml", while TAXA_ENTREGA_VENDAS earlier is
	 * "/reports/relatorioTaxaEntregaVendas.jasper".
	 */
	public static final String	TAXA_ENTREGA													= relatorioJrxml("relatorioTaxaEntrega");

	public static final String	RELATORIO_RESUMO_VALES_80MM										= relatorioJrxml("RelatorioResumoVales-IMPFIS");
	public static final String	RELATORIO_RESUMO_VALES_58MM										= relatorioJrxml("RelatorioResumoVales-58mm");
	/**
	 * The A4 variant of this group also goes through relatorioJrxml, so it is
	 * "RelatorioResumoValesA4.jrxml" with no PATH, unlike the A4 sales summaries, which are
	 * ".jasper" paths.
	 */
	public static final String	RELATORIO_RESUMO_VALES_A4										= relatorioJrxml("RelatorioResumoValesA4");

	public static final String	RELATORIO_RESUMO_CARTOES_RESUMIDO_80MM		 					= relatorioJrxml("resumoDeCartoes-IMPFIS");
	/**
	 * The literals in this group do not share one pattern: "resumoDeCartoes-IMPFIS" on one line
	 * and "resumoCartoes58-IMPFIS" on this one, so each value must be read off its own literal.
	 */
	public static final String	RELATORIO_RESUMO_CARTOES_RESUMIDO_58MM		 					= relatorioJrxml("resumoCartoes58-IMPFIS");
	public static final String	RELATORIO_RESUMO_CARTOES_DETALHADO_80MM		 					= relatorioJrxml("resumoDeCartoesDetalhado-IMPFIS");
	public static final String	RELATORIO_RESUMO_CARTOES_DETALHADO_58MM		 					= relatorioJrxml("resumoCartoes58-Detalhado-IMPFIS");

	public static final String	RELATORIO_COMPLEMENTO_PRODUTO_80MM								= relatorioJrxml("RelatorioComplementoProduto-IMPFIS");
	public static final String	RELATORIO_COMPLEMENTO_PRODUTO_58MM								= relatorioJrxml("RelatorioComplementoProduto-58");

	public static final String	RELATORIO_COMPLEMENTO_PRODUTO_80MM_AGRUPADO						= relatorioJrxml("RelatorioComplementoProdutoAgrupado-IMPFIS");
	public static final String	RELATORIO_COMPLEMENTO_PRODUTO_58MM_AGRUPADO						= relatorioJrxml("RelatorioComplementoProdutoAgrupado-58");

	/**
	 * Another relatorio call among ".jrxml" names: the value is
	 * "/reports/relatorioProdutosReservados.jasper".
	 */
	public static final String	RELATORIO_PRODUTOS_RESERVADOS									= relatorio("relatorioProdutosReservados");

	public static final String	RELATORIO_RESUMO_PIX_80MM										= relatorioJrxml("resumoPix-IMPFIS");
	public static final String	RELATORIO_RESUMO_PIX_58MM										= relatorioJrxml("resumoPix58-IMPFIS");

	public static final String	RELATORIO_RESUMO_AGRUPADO										= relatorioJrxml("RelatorioResumoAgrupado");
	
	/**
	 * The period variants mix both helpers: the two here give
	 * "ResumoDeVendas-IMPFIS-Periodo.jrxml" and "ResumoDeVendas-IMPFIS-58-Periodo.jrxml", while
	 * the two A4 lines after them give "/reports/resumoDeVendasA4-Periodo.jasper" and
	 * "/reports/resumoDeVendasA4-SemCabecalho-Periodo.jasper".
	 */
	public static final String	RELATORIO_RESUMO_VENDAS_80MM_PERIODO							= relatorioJrxml("ResumoDeVendas-IMPFIS-Periodo");
	public static final String	RELATORIO_RESUMO_VENDAS_58MM_PERIODO							= relatorioJrxml("ResumoDeVendas-IMPFIS-58-Periodo");
	public static final String 	RELATORIO_RESUMO_VENDAS_A4_PERIODO								= relatorio("resumoDeVendasA4-Periodo");
	public static final String	RELATORIO_RESUMO_VENDAS_A4_SEM_CABECALHO_PERIODO				= relatorio("resumoDeVendasA4-SemCabecalho-Periodo");

	/**
	 * Resolves to "/reports/relatorioItensCancelados.jasper". As the last field, it is the final
	 * string built when the class initializes.
	 */
	public static final String	RELATORIO_ITENS_CANCELADOS										= relatorio("relatorioItensCancelados");
}
