/*
 * Maps each printable report or label to a base file name, a display title and a flag that chooses
 * between two file-path forms. Each constant passes its three values to the private constructor,
 * which stores them in fields set only there. getCaminhoRelatorio reads the flag and hands off to
 * one of two private builders. The Jasper builder returns "/reports/<name>.jasper" and the JRXML
 * builder returns "<name>.jrxml" with no directory. Callers can use the getters for the raw name
 * and title, or getCaminhoRelatorio for the ready-made path.
 */
package br.com.velvonor.ecf.aplicacao.relatorio;

/**
 * values() returns the constants in the order written here, so inserting a constant in the middle
 * moves every later one to a new position and changes its ordinal().
 */
public enum RelatoriosEnum {

	/**
	 * Sale and fiscal document layouts. Full-page versions pass false and resolve to a compiled
	 * .jasper under /reports/; for example, DANFE gives "/reports/DANFE.jasper".
	 */
	AUXILIAR_VENDA("auxiliarVenda", "Auxiliar de Venda", false),
	/**
	 * The 80mm and 58mm roll variants pass true, so the JRXML builder forms their path; for
	 * example, DANFE_NFC_80MM below gives "SQLDANFENFC-IMPFIS.jrxml" with no /reports/ prefix.
	 */
	AUXILIAR_VENDA_80MM("auxiliarVenda-IMPFIS", "Auxiliar de Venda 80mm", true),
	AUXILIAR_VENDA_58MM("auxiliarVenda-58-IMPFIS", "Auxiliar de Venda 58mm", true),
	DACTE("DACTE", "DACTE", false),
	DANFE("DANFE", "DANFE", false),
	DANFE_NFC("SQLDANFENFC", "DANFE NFC-e", false),
	DANFE_NFC_80MM("SQLDANFENFC-IMPFIS", "DANFE NFC-e 80mm", true),
	DANFE_NFC_58MM("SQLDANFENFC-58-IMPFIS", "DANFE NFC-e 58mm", true),
	DAMDFE("DAMDFE", "DAMDFE", false),
	ORDEM_COLETA("reportOrdemColeta", "Ordem de coleta", false),

	/**
	 * Every label entry passes false, so each resolves to "/reports/" plus its name plus
	 * ".jasper"; for example, ETIQUETAS_4X2 gives "/reports/relatorioEtiquetaPequena.jasper". The
	 * measurements in the constant name, the file name and the title are separate literals, and
	 * the code checks no agreement between them.
	 */
	ETIQUETA_26X15("relatorioEtiqueta2_6x1_5", "Etiqueta 2,6x1,5", false),
	ETIQUETA_ATACADO_26X15("relatorioEtiqueta2_6x1_5-ATACADO", "Etiqueta 2,6x1,5cm", false),
	ETIQUETAS_3X2_SENSOR("relatorioEtiqueta3x2Sensor", "Etiqueta 3x2cm sensor", false),
	ETIQUETAS_3X2_ZEBRA("relatorioEtiqueta3x2Zebra", "Etiqueta 3x2 Zebra", false),
	ETIQUETAS_3X2_EMPRESA("relatorioEtiqueta3x2Empresa", "Etiqueta 3x2cm", false),
	ETIQUETAS_33X2_ZEBRA("relatorioEtiqueta33x2Zebra", "Etiqueta 3,3x2 Zebra", false),
	ETIQUETAS_35X62("relatorioEtiqueta3_5x6_2", "Etiqueta 3,5x6,2cm", false),
	ETIQUETAS_37X2_A4("relatorioEtiqueta37x2_A4", "Etiqueta 3,7x2", false),
	ETIQUETAS_38X2_ZEBRA("relatorioEtiqueta38x2Zebra", "Etiqueta 3,8x2 Zebra", false),
	ETIQUETAS_38X21("relatorioEtiqueta38x21", "Etiqueta 3,9x2,1cm", false),
	ETIQUETAS_4X2("relatorioEtiquetaPequena", "Etiqueta 4x2cm", false),
	ETIQUETAS_4X25("relatorioEtiqueta4x2_5", "Etiqueta 4x2,5cm", false),
	ETIQUETAS_45X6_LOGO("relatorioEtiqueta45x6logo", "Etiqueta 4,5x6cm Logo", false),
	ETIQUETAS_5x2_5_SENSOR("relatorioEtiqueta5x2_5Sensor", "Etiqueta 5x2,5cm sensor", false),
	ETIQUETAS_5X28("relatorioEtiqueta5x2_8", "Etiqueta 5x2,8cm", false),
	ETIQUETAS_5X3_SEM_ESPACAMENTO("relatorioEtiqueta5x3SemEspacamento", "Etiqueta 5x3cm sem espaçamento", false),
	ETIQUETAS_5X3_COM_ESPACAMENTO("relatorioEtiqueta5x3ComEspacamento", "Etiqueta 5x3cm com espaçamento", false),
	ETIQUETAS_5X3_COM_ESPACAMENTO_A4("relatorioEtiqueta5x3ComEspacamento_A4", "Etiqueta 5x3cm com espaçamento A4", false),
	ETIQUETAS_5X3_SENSOR("relatorioEtiqueta5x3Sensor", "Etiqueta 5x3cm sensor", false),
	ETIQUETAS_5_5x1("relatorioEtiqueta5_5x1", "Etiqueta 5,5x1cm", false),
	ETIQUETAS_5X75_LOGO("relatorioEtiqueta5x75logo", "Etiqueta 5x7,5cm Logo", false),
	ETIQUETAS_8X35("relatorioEtiqueta8x35", "Etiqueta 8x3,5cm", false),
	ETIQUETAS_8X35GANDOLA("relatorioEtiqueta8x35Gandola", "Etiqueta 8x3,5cm Gondula", false),
	ETIQUETAS_9X35GANDOLA("relatorioEtiqueta9x35Gandola", "Etiqueta 9x3,5cm Gondula", false),
	ETIQUETAS_9X4("relatorioEtiqueta9x4", "Etiqueta 9x4cm", false),
	ETIQUETAS_9X4GANDOLA("relatorioEtiqueta9x4Gandola", "Etiqueta 9x4cm Gondula", false),
	ETIQUETA_10X3("relatorioEtiqueta10x3", "Etiqueta 10x3cm", false),
	ETIQUETAS_11X3GANDOLA("relatorioEtiqueta11x3Gandola", "Etiqueta 11x3cm Gondula", false),
	ETIQUETAS_4X7_LOGO("relatorioEtiqueta4x7logo", "Etiqueta 4x7cm com Logo)", false),

	/**
	 * Sales summaries come as a full-page layout (false) and as 80mm and 58mm variants (true), so
	 * one report can resolve to either a .jasper or a .jrxml path depending on which constant is
	 * picked.
	 */
	RELATORIO_PRODUTOS_VENDIDOS("relatorioProdutosVendidos", "Produtos vendidos", false),
	RELATORIO_PRODUTOS_VENDIDOS_80MM("relatorioProdutosVendidos-IMPFIS80", "Produtos Vendidos 80mm", true),
	RELATORIO_PRODUTOS_VENDIDOS_58MM("relatorioProdutosVendidos-58mm", "Produtos Vendidos 58mm", true),
	RELATORIO_VENDAS_FORMA_PAGAMENTO("relatorioVendasFormaPagamento", "Vendas por forma de pagamento", false),
	RELATORIO_VENDAS_FORMA_PAGAMENTO_80MM("relatorioVendasFormaPagamento-IMPFIS", "Vendas por forma de pagamento bobina 80mm", true),
	RELATORIO_VENDAS_FORMA_PAGAMENTO_RESUMIDO_80MM("relatorioVendasFormaPagamentoResumido-IMPFIS", "Vendas por forma de pagamento resumido bobina 80mm", true),

	/**
	 * Price-table reports and one more gondola label, all false and therefore resolved under
	 * /reports/ with the .jasper extension.
	 */
	RELATORIO_TABELA_PRECOS_PRODUTOS("tabelasPrecoProduto", "Produtos por tabela de preço", false),
	RELATORIO_TABELA_PRECOS_CLIENTES("tabelasPrecoCliente", "Clientes por tabela de preço", false),
	ETIQUETA_9X3_GONDOLA("relatorioEtiqueta9x3Gondola", "Etiqueta 9x3,0cm Gondula", false),

	/**
	 * Cash-withdrawal and cash-supply receipts exist only as 80mm and 58mm variants, all true, so
	 * none of them has a /reports/ .jasper path.
	 */
	COMPROVANTE_SANGRIA_IMPFIS("sangriaComprovante-IMPFIS", "Comprovante de Sangria 80mm", true),
	COMPROVANTE_SANGRIA_58_IMPFIS("sangriaComprovante-58-IMPFIS", "Comprovante de Sangria 58mm", true),
	COMPROVANTE_SUPRIMENTO_IMPFIS("suprimentoComprovante-IMPFIS", "Comprovante de Suprimento 80mm", true),
	COMPROVANTE_SUPRIMENTO_58_IMPFIS("suprimentoComprovante-58-IMPFIS", "Comprovante de Suprimento 58mm", true),
	/**
	 * Some file names contain commas, such as "relatorioEtiqueta3x1,7". The builders append the
	 * name as written, with no escaping, so the path becomes
	 * "/reports/relatorioEtiqueta3x1,7.jasper".
	 */
	ETIQUETAS_3X1_7("relatorioEtiqueta3x1,7", "Etiqueta 3x1,7cm )", false),
	ETIQUETA_6_4X2_5("relatorioEtiqueta6_4x2_5", "Etiqueta 6 cm )", false),
	ETIQUETA_6_4X2_5_SEM_BARRAS("relatorioEtiqueta6_4x2_5SemBarras", "Etiqueta 6 cm )", false),
	ETIQUETA_9X3_5("relatorioEtiqueta9x3,5", "Etiqueta 9 cm )", false),
	
	/**
	 * The titles here repeat and mix measurement styles. Only nomeRelatorio affects the path, so
	 * two constants with the same title still point at different files as long as their names
	 * differ.
	 */
	ETIQUETAS_38X21_65UND("relatorioEtiqueta3_8x2_1_65un", "Etiqueta 3,8 x 2,1 6 5UND", false),
	ETIQUETAS_3_3X2_2("relatorioEtiqueta33x2,2Zebra", "Etiqueta 3,3 x 2,2 (Zebra)", false),
	ETIQUETAS_1_3X5_8_ZEBRA ("relatorioEtiqueta1_3x5_8Zebra", "Etiqueta 1,3 x 5,8 (zebra) ", false),
	ETIQUETAS_1_2x4_4("relatorioEtiqueta1,2x4,2", "Etiqueta 1,2 x 4,4", false), 
	ETIQUETAS_1_47x12("relatorioEtiqueta47x12", "Etiqueta 4,7 x 1,2", false),
	ETIQUETAS33x22("relatorioEtiqueta3x2_2Empresa", "Etiqueta 3,3 x 2,2 Empresa", false),
	ETIQUETAS_4_7x1_2("relatorioEtiqueta4_7x1_2", "Etiqueta 1,2 x 4,4", false),
	ETIQUETAS5x2_7("relatorioEtiqueta5x2_7Sensor", "Etiqueta 5x2,7", false),
	ETIQUETAS17x31("relatorioEtiqueta31x17", "Etiqueta 31x17", false),
	ETIQUETAS_4X1("relatorioEtiqueta4x1", "Etiqueta 4x1", false),
	ETIQUETAS_2X1_5("relatorioEtiqueta2x1_5", "Etiqueta 2x1,5", false),
	ETIQUETAS_2X1_5_BOBINA("relatorioEtiqueta2x1_5_bobina", "Etiqueta 2x1,5 - Bobina", false),
	ETIQUETAS_45X45_LOGO("relatorioEtiqueta45x45logo", "Etiqueta 4,5x4,5cm Logo", false),
	ETIQUETAS_4_8X3_GONDOLA_A4("relatorioEtiqueta4_8x3Gondola", "Tamanho 4,8x3cm (Gôndola - A4)", false),
	ETIQUETAS_4_2X1_2("relatorioEtiqueta4_2x1_2", "Tamanho 4,2x1,2", false),
	ETIQUETAS_2_1X1_2("relatorioEtiqueta2_1x1_2", "Tamanho 2,1x1,2", false),
	
	/**
	 * Receipts-by-payment report, then more label formats, all false and built as .jasper paths.
	 */
	RELATORIO_RECEBIMENTOS_FORMA_PAGAMENTO("relatorioRecebimentosFormaPagamento", "Recebimentos por forma de pagamento", false),
	ETIQUETA_8X3_GONDOLA("relatorioEtiqueta8x3Gondola", "Tamanho 8x3 (Gôndula)", false),
	ETIQUETA_5x2_5_ZEBRA("relatorioEtiqueta5x2_5Zebra", "Tamanho 5x2,5 (Zebra)", false),
	ETIQUETA_9X4_GONDOLA_PROMOCAO("relatorioEtiqueta9x4GondolaPromocao", "Tamanho 9x4 (Gôndola - promoção)", false),
	ETIQUETA_4X4("relatorioEtiqueta4x4", "Tamanho 4x4", false),
	ETIQUETAS_2_5X1_3_1("relatorioEtiqueta2_5x1_3_1", "Tamanho 2,5x1,3 (Sensor) -1", false),
	ETIQUETAS_2_5X1_3_2("relatorioEtiqueta2_5x1_3_2", "Tamanho 2,5x1,3 (Sensor) -2", false),
	ETIQUETAS_3X1_5_SENSOR("relatorioEtiqueta3x1_5Sensor", "Tamanho 3x1,5 (Sensor)", false),
	ETIQUETAS_7X4_LOGO("relatorioEtiqueta7x4logo", "Etiqueta 7x4 (Logo)", false),	
	ETIQUETAS_5X7_8("relatorioEtiqueta5x7_8logo", "Tamanho 5x7,8 (com logo)", false),	
	ETIQUETAS_2_5X6_6("relatorioEtiqueta2_5X6_6", "Tamanho 2,5x6,6", false),	
	ETIQUETAS_4X4_2("relatorioEtiqueta4x4_2", "Tamanho 4x4", false),	
	ETIQUETAS_8X3_LOGO("relatorioEtiqueta8x3Gondola_com_logo", "Tamanho 8x3,5 (Com código de barras)", false),
	ETIQUETAS_4X3("relatorioEtiqueta4x3", "Tamanho 4x3", false),
	ETIQUETAS_34X23("relatorioEtiqueta34x23", "Tamanho 3,4x2,3", false),
	ETIQUETAS_33X21("relatorioEtiqueta33x21", "Tamanho 3,3x2,1", false),
	ETIQUETAS_50X15("relatorioEtiqueta50x15", "Tamanho 5x1,5", false),
	ETIQUETAS_4X7_SEM_LOGO("relatorioEtiqueta4x7_Sem_logo", "Tamanho 5x1,5", false),
	ETIQUETAS_40X20("relatorioEtiqueta40x20", "Tamanho 4x2", false),
	
	/**
	 * Promissory-note, instalment and receipt layouts. The full-page forms pass false and the 80mm
	 * and 58mm forms pass true. RECIBO_PAGAMENTO_CONTA_UNICA_VIA is the full-page form, and its
	 * 80mm form is declared further down.
	 */
	PROMISSORIA_CONTAS("notaPromissoriaContas", "Promissória(s)", false),
	PROMISSORIA_CONTAS_80MM("notaPromissoria-IMPFIS", "Promissória(s) 80mm", true),
	PROMISSORIA_CONTAS_58MM("notaPromissoria-58", "Promissória(s) 58mm", true),
	COMPROVANTE_PARCELAS("comprovanteParcelas", "Comprovante de parcelas", false),
	COMPROVANTE_PARCELAS_80MM("comprovanteParcelas-IMPFIS", "Comprovante de parcelas 80mm", true),
	COMPROVANTE_PARCELAS_58MM("comprovanteParcelas-58-IMPFIS", "Comprovante de parcelas 58mm", true),
	RECIBO_CONTA("ReciboContas", "Recibo", false),
	RECIBO_CONTA_UNICA_VIA("ReciboContasUnicaVia", "Recibo via única", false),
	RECIBO_CONTA_UNICA_VIA_80MM("ReciboContasUnicaVia-IMPFIS", "Recibo via única 80mm", true),
	RECIBO_CONTA_UNICA_VIA_58MM("ReciboContasUnicaVia-58", "Recibo via única 58mm", true),
	RECIBO_PAGAMENTO_CONTA("ReciboPagamentoContas", "Recibo de Pagamento", false),
	RECIBO_PAGAMENTO_CONTA_UNICA_VIA("ReciboPagamentoContasUnicaVia", "Recibo de Pagamento via única", false),

	/**
	 * Order receipts for both roll widths share the title "Comprovante de pedido", so only the
	 * constant or the file name tells the 58mm and 80mm forms apart.
	 */
	COMPROVANTE_PEDIDO_80MM("comprovantePedidoGourmet-IMPFIS", "Comprovante de pedido", true),
	COMPROVANTE_PEDIDO_58MM("comprovantePedidoGourmet-58-IMPFIS", "Comprovante de pedido", true),
	
	/**
	 * The item-reversal check slip has only an 80mm form, flagged true.
	 */
	CONFERENCIA_ESTORNO_ITEM_80M ("conferenciaEstornoItem-IMPFIS", "Conferência estorno de item", true),
	
	/**
	 * Table check slips, plain and grouped, in 58mm and 80mm. All four are true, and each pair
	 * shares one title.
	 */
	CONFERENCIA_MESA_58MM("conferenciaMesa-58-IMPFIS", "Conferência de Mesa", true),
	CONFERENCIA_MESA_80MM("conferenciaMesa-IMPFIS", "Conferência de Mesa", true),
	CONFERENCIA_MESA_AGRUPADO_58MM("conferenciaMesaAgrupado-58-IMPFIS", "Conferência de Mesa Agrupado", true),
	RELATORIO_CONFERENCIA_MESA_AGRUPADO_80MM("conferenciaMesaAgrupado-IMPFIS", "Conferência de Mesa Agrupado", true),

	/**
	 * Advance-payment receipts. In the 58mm name the width marker follows the "-IMPFIS" suffix, so
	 * this case gives "ComprovanteAdiantamento-IMPFIS-58.jrxml".
	 */
	COMPROVANTE_ADIANTAMENTO_80MM("ComprovanteAdiantamento-IMPFIS", "Comprovante de Adiantamento via única 80mm", true),
	COMPROVANTE_ADIANTAMENTO_58MM("ComprovanteAdiantamento-IMPFIS-58", "Comprovante de Adiantamento via única 58mm", true),

	/**
	 * Card summaries in short and detailed forms for each roll width. All are true, so each
	 * resolves to a bare .jrxml file name.
	 */
	RELATORIO_RESUMO_CARTOES_RESUMIDO_80MM("resumoDeCartoes-IMPFIS", "Resumo de cartões 80mm simplicado", true),
	RELATORIO_RESUMO_CARTOES_RESUMIDO_58MM("resumoCartoes58-IMPFIS", "Resumo e cartões 58mm simplificado", true),
	RELATORIO_RESUMO_CARTOES_DETALHADO_80MM("resumoDeCartoesDetalhado-IMPFIS", "Resumo de cartões 80mm detalhado", true),
	RELATORIO_RESUMO_CARTOES_DETALHADO_58MM("resumoCartoes58-Detalhado-IMPFIS", "Resumo de cartões 58mm detalhado", true),

	/**
	 * The 80mm companion of RECIBO_PAGAMENTO_CONTA_UNICA_VIA is declared here, apart from its
	 * full-page form. It passes true, so its path is "ReciboPagamentoContasUnicaVia-IMPFIS.jrxml".
	 */
	RECIBO_PAGAMENTO_CONTA_UNICA_VIA_80MM("ReciboPagamentoContasUnicaVia-IMPFIS", "Recibo de Pagamento via única 80mm", true),
	/**
	 * Account audit, the instalment-aware sales report and the remaining labels all pass false and
	 * resolve under /reports/ as .jasper paths.
	 */
	AUDITORIA_CONTA("contaAuditoria", "Auditoria de conta", false),
	RELATORIO_VENDAS_FORMA_PAGAMENTO_PARCELAMENTO("relatorioVendasFormaPagamentoParcelamento", "Vendas por forma de pagamento com parcelamento", false),
	ETIQUETAS_38X21_PRAZO("relatorioEtiqueta38x21_prazo", "Tamanho 3,8x2,1", false),
	ETIQUETAS_50X30_UNITARIA("relatorioEtiqueta5x3Unitaria", "Tamanho 5x3", false),
	ETIQUETAS_30X15_ZEBRA("relatorioEtiqueta30x15_Zebra", "Tamanho 3x1,5 (Zebra)", false),
	ETIQUETAS_26X15_A4_2("relatorioEtiqueta2_6x1_5_Nova", "Tamanho 2,6x1,5 (A4) - Modelo novo", false),
	ETIQUETAS_35X59("relatorioEtiqueta35x59", "Tamanho 3,5x5,9", false),
	ETIQUETAS_24_5X2_5("relatorioEtiqueta24_5x2_5", "Tamanho 24,5x2,5", false),
	ETIQUETAS_4X9("relatorioEtiqueta4x9", "Tamanho 4x9", false),
	ETIQUETAS_60X30("relatorioEtiqueta6x3", "Tamanho 6x3", false),
	ETIQUETAS_3X2_Ajuste("relatorioEtiqueta3x2_Ajuste", "Tamanho 3x2", false),
	ETIQUETAS_40X40("relatorioEtiqueta40x40", "Tamanho 4x4", false),
	ETIQUETAS_17X31_COM_BARRAS("relatorioEtiqueta31x17_Com_barras", "Tamanho 1,7x3,1", false),
	ETIQUETAS_30X1_50_SEM_ESPACAMENTO("relatorioEtiqueta3x1_5SemEspacamento", "Tamanho 3x1,5 (sem espaçamento)", false),
	ETIQUETAS_6X4("relatorioEtiqueta6x4", "Tamanho 6x4", false),
	ETIQUETAS_9_5X2_UNITARIA("relatorioEtiqueta9_5x2", "Tamanho 9,5x2", false),
	ETIQUETAS_105X30("relatorioEtiqueta105x30", "Tamanho 10,5x3", false),
	ETIQUETAS_7X3_1("relatorioEtiqueta7x3,1", "Tamanho 7x3,1", false),
	ETIQUETAS_90X40("relatorioEtiqueta90x40", "Tamanho 9x4 (A4)", false),
	ETIQUETAS_25X15("relatorioEtiqueta25x15", "Tamanho 2,5x1,5", false),	
	ETIQUETAS_40X25_2("relatorioEtiqueta40x25_2", "Tamanho 4x2,5_2", false),	
	ETIQUETAS_40X25_3("relatorioEtiqueta40x25_3", "Tamanho 4x2,5", false),	
	ETIQUETAS_34X23_2("relatorioEtiqueta34x23_2", "Tamanho 3,4x2,3 Negrito", false),	
	ETIQUETAS_52X45("relatorioEtiqueta52x45", "Tamanho 5,2x4,5", false),
	ETIQUETAS_12X44("relatorioEtiqueta12x44_1", "Tamanho 1,2x4,4 - 80 UND", false),
	ETIQUETAS_45X60("relatorioEtiqueta45x60esticada", "Tamanho 4,5x6 - Logo Esticada", false),
	ETIQUETAS_80X60("relatorioEtiqueta80x60", "Tamanho 8x6", false),
	ETIQUETAS_28X15("relatorioEtiqueta28x15", "Tamanho 2,8x1,5", false),
	ETIQUETAS_100X50("relatorioEtiqueta100x50", "Tamanho 10x5 - 9 Und", false),
	ETIQUETAS_4X6("relatorioEtiqueta4x6", "Tamanho 4x6", false),
	ETIQUETAS_103X30("relatorioEtiqueta103x30", "Tamanho 10,3x3", false),
	ETIQUETAS_23X33("relatorioEtiqueta23x33_2", "Tamanho 2,3x3,3_2", false),
	ETIQUETAS_80X60_2("relatorioEtiqueta80x60_2", "Tamanho 8x6 - Logo", false),
	ETIQUETAS_50X30("relatorioEtiqueta50x30", "Tamanho 5x3", false),
	ETIQUETAS_50X15_2("relatorioEtiqueta50x15-A4", "Tamanho 50x15(A4)", false),
	ETIQUETAS_4X4("relatorioEtiqueta4x4_3", "Tamanho 4x4 - Valor no rodapé", false),
	ETIQUETAS_33X23("relatorioEtiqueta33x23", "Tamanho 3,3x2,3", false),
	ETIQUETAS_23X33_3("relatorioEtiqueta23x33", "Tamanho 2,3x3,3", false),
	ETIQUETAS_40X25("relatorioEtiqueta40x25", "Tamanho 4x2,5 - A4", false),
	ETIQUETAS_100X30_PROMOCAO("relatorioEtiqueta100x30Promocao", "Tamanho 100x30 (promoção)", false),
	ETIQUETAS_60X40_INF_ADICIONAIS("relatorioEtiqueta6x4_inf_adicional_1", "Tamanho 6x4 (com informações adicionais)", false),
	ETIQUETAS_105X33("relatorioEtiqueta105x33_comValoresAPrazo", "Tamanho 10,5x3,3 (valores à prazo)", false),
	ETIQUETAS_3X2_2("relatorioEtiqueta30x20_2", "Tamanho 3x2_2", false),
	ETIQUETAS_4X4_INF_MAIORES("relatorioEtiqueta4x4_inf_maiores", "Tamanho 4x4 (fonte aumentada)", false),
	ETIQUETAS_8X4("relatorioEtiqueta8x4", "Tamanho 8x4", false),
	ETIQUETAS_4X7_2("relatorioEtiqueta4x7_2", "Tamanho 4x7", false),
	ETIQUETAS_6X4_2("relatorioEtiqueta6x4_2", "Tamanho 6x4 (Troca em até 7 dias)", false),
	ETIQUETAS_4X6_SENSOR("relatorioEtiqueta4x6Sensor", "Etiqueta 4x6cm sensor", false),
	/**
	 * The semicolon after this constant ends the constant list, which Java requires before fields
	 * and methods in an enum body.
	 */
	ETIQUETAS_10X6_SENSOR("relatorioEtiqueta10x6_sensor", "Tamanho 10x6 (3x2 sensor)", false);

	/**
	 * Base file name with no directory and no extension. The two path builders add both, so a
	 * value here must not already carry ".jasper" or ".jrxml", or the extension would appear
	 * twice.
	 */
	private String nomeRelatorio;
	/**
	 * Human-readable title returned unchanged by getTituloRelatorio. It never takes part in
	 * building a path.
	 */
	private String tituloRelatorio;
	/**
	 * Chooses the path form in getCaminhoRelatorio: true gives the bare .jrxml form, false the
	 * /reports/ .jasper form.
	 */
	private boolean isJrxml;

	/**
	 * Enum constructors run once per constant, when the class initialises. No setter is shown, so
	 * these three values stay fixed for the life of the program.
	 */
	private RelatoriosEnum(String nomeRelatorio, String tituloRelatorio, boolean isJrxml) {
		this.nomeRelatorio = nomeRelatorio;
		this.tituloRelatorio = tituloRelatorio;
		this.isJrxml = isJrxml;
	}

	/**
	 * Returns the bare name, for callers that need it without the prefix and extension that
	 * getCaminhoRelatorio adds.
	 */
	public String getNomeRelatorio() {
		return nomeRelatorio;
	}

	public String getTituloRelatorio() {
		return tituloRelatorio;
	}

	/**
	 * Lets a caller learn which path form getCaminhoRelatorio will return before calling it.
	 */
	public boolean isJrxml() {
		return isJrxml;
	}

	/**
	 * Single entry point for the file path; it branches on the flag only. For example,
	 * AUXILIAR_VENDA gives "/reports/auxiliarVenda.jasper", and AUXILIAR_VENDA_58MM gives
	 * "auxiliarVenda-58-IMPFIS.jrxml".
	 */
	public String getCaminhoRelatorio() {
		if (isJrxml) {
			return getCaminhoRelatorioJrxml();
		}
		return getCaminhoRelatorioJasper();
	}

	/**
	 * Builds the compiled-report path by placing the bare name between the fixed "/reports/"
	 * prefix and the ".jasper" extension.
	 */
	private String getCaminhoRelatorioJasper() {
		// Starting the builder with the prefix puts "/reports/" in front of the name, so the
		// result always begins with a slash.
		StringBuilder caminho = new StringBuilder("/reports/");
		caminho.append(nomeRelatorio);
		caminho.append(".jasper");

		return caminho.toString();
	}

	/**
	 * Builds the source-layout path as the name plus ".jrxml", with no directory prefix. The
	 * caller receives a relative name, unlike the absolute "/reports/" form the Jasper builder
	 * returns.
	 */
	private String getCaminhoRelatorioJrxml() {
		// An empty builder means nothing precedes the name. For "conferenciaMesa-IMPFIS" the
		// result is "conferenciaMesa-IMPFIS.jrxml".
		StringBuilder caminho = new StringBuilder();
		caminho.append(nomeRelatorio);
		caminho.append(".jrxml");

		return caminho.toString();
	}

}
