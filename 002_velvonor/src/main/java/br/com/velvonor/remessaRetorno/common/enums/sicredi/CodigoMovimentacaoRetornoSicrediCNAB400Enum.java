/*
 * Maps each movement code in the bank's return file to a fixed description and to the boleto
 * situation that code implies. Codes are stored as strings: two digits with a leading zero ("00"
 * to "63"), single letters ("A", "D"), or a letter plus a digit or letter ("A1" to "XB"). A caller
 * reads a code from a return record and passes it to findByCodigo. That method scans the constants
 * and returns the match as the shared CodigoMovimentacaoRetornoEnum interface, or null when
 * nothing matches. From the result, getSituacaoBoleto gives the status to apply and getDescricao
 * gives the human-readable text.
 */
package br.com.velvonor.remessaRetorno.common.enums.sicredi;

import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoEnum;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

/**
 * Implementing CodigoMovimentacaoRetornoEnum lets findByCodigo return the interface type, so
 * callers only need getCodigo, getDescricao and getSituacaoBoleto and never this concrete enum.
 * Each constant holds three values: the code string that findByCodigo compares, a Portuguese
 * description, and the SituacaoBoletoEnum value that callers use as the boleto's new status.
 */
public enum CodigoMovimentacaoRetornoSicrediCNAB400Enum implements CodigoMovimentacaoRetornoEnum {

	//VALOR -----------DESCRICAO -------------------------------------------------------------- SITUACAO BOLETO
	ENTRADA_CONFIRMADA("00", "Entrada confirmada",SituacaoBoletoEnum.BOLETO_REGISTRADO), 
	
	/**
	 * This block of purely numeric codes is mostly rejections of the submitted record. Callers
	 * reading getSituacaoBoleto see BOLETO_REJEITADO for each of them except 14, 40, 41 and 63,
	 * which carry other situations below.
	 */
	CODIGO_DO_BANCO_INVALIDO("01", "Código do banco inválido",SituacaoBoletoEnum.BOLETO_REJEITADO), 
	CODIGO_DO_REGISTRO_DETALHE_INVALIDO("02", "Código do registro detalhe inválido",SituacaoBoletoEnum.BOLETO_REJEITADO), 
	CODIGO_DA_OCORRENCIA_INVALIDO("03", "Código da ocorrência inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CODIGO_DE_OCORRENCIA_NAO_PERMITIDA_PARA_A_CARTEIRA("04", "Código de ocorrência não permitida para a carteira",SituacaoBoletoEnum.BOLETO_REJEITADO), 
	CODIGO_DE_OCORRENCIA_NAO_NUMERICO("05", "Código de ocorrência não numérico", SituacaoBoletoEnum.BOLETO_REJEITADO),
	/**
	 * No constant has the code "06", so findByCodigo("06") falls through the whole scan and
	 * returns null. The same holds for every other gap in the numbering, such as "11", "19" or
	 * "F5".
	 */
	COOPERATIVA_AGENCIA_CONTA_DIGITO_INVALIDOS("07", "Cooperativa/agência/conta/dígito inválidos",SituacaoBoletoEnum.BOLETO_REJEITADO),
	NOSSO_NUMERO_INVALIDO("08", "Nosso número inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	NOSSO_NUMERO_DUPLICADO("09", "Nosso número duplicado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CARTEIRA_INVALIDA("10", "Carteira inválida",SituacaoBoletoEnum.BOLETO_REJEITADO),
	/**
	 * A protested title is mapped to BOLETO_ALTERADO rather than rejected. With this mapping, a
	 * caller that updates status from getSituacaoBoleto treats the boleto as changed but still
	 * standing.
	 */
	TITULO_PROTESTADO("14", "Título protestado",SituacaoBoletoEnum.BOLETO_ALTERADO),
	COOPERATIVA_CARTEIRA_AGENCIA_CONTA_NOSSO_NUMERO_INVALIDOS("15", "Cooperativa/carteira/agência/conta/nosso número inválidos",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DATA_DE_VENCIMENTO_INVALIDA("16", "Data de vencimento inválida",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DATA_DE_VENCIMENTO_ANTERIOR_A_DATA_DE_EMISSAO("17", "Data de vencimento anterior à data de emissão",SituacaoBoletoEnum.BOLETO_REJEITADO),
	VENCIMENTO_FORA_DO_PRAZO_DE_OPERACAO("18", "Vencimento fora do prazo de operação",SituacaoBoletoEnum.BOLETO_REJEITADO),
	VALOR_DO_TITULO_INVALIDO("20", "Valor do título inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	ESPECIE_DO_TITULO_INVALIDA("21", "Espécie do título inválida",SituacaoBoletoEnum.BOLETO_REJEITADO),
	ESPECIE_NAO_PERMITIDA_PARA_A_CARTEIRA("22", "Espécie não permitida para a carteira",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DATA_DE_EMISSAO_INVALIDA("24", "Data de emissão inválida",SituacaoBoletoEnum.BOLETO_REJEITADO),
	VALOR_DO_DESCONTO_MAIOR_IGUAL_AO_VALOR_DO_TITULO("29", "Valor do desconto maior/igual ao valor do título",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CONCESSAO_DE_DESCONTO_EXISTE_DESCONTO_ANTERIOR("31", "Concessão de desconto - existe desconto anterior",SituacaoBoletoEnum.BOLETO_REJEITADO),
	VALOR_DO_ABATIMENTO_INVALIDO("33", "Valor do abatimento inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	VALOR_DO_ABATIMENTO_MAIOR_IGUAL_AO_VALOR_DO_TITULO("34", "Valor do abatimento maior/igual ao valor do título",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CONCESSAO_DE_ABATIMENTO_EXISTE_ABATIMENTO_ANTERIOR("36", "Concessão de abatimento - existe abatimento anterior",SituacaoBoletoEnum.BOLETO_REJEITADO),
	PRAZO_PARA_PROTESTO_INVALIDO("38", "Prazo para protesto / negativação inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	PEDIDO_PARA_PROTESTO_NAO_PERMITIDO_PARA_O_TITULO("39", "Pedido para protesto não permitido para o título",SituacaoBoletoEnum.BOLETO_REJEITADO),
	/**
	 * Codes 40 and 41 both map to BOLETO_ALTERADO even though their descriptions concern protest
	 * orders and cancellation requests. The status a caller applies comes only from the third
	 * constructor argument, never from the wording.
	 */
	TITULO_COM_ORDEM_DE_PROTESTO_EMITIDA("40", "Título com ordem de protesto / pedido de negativação emitido",SituacaoBoletoEnum.BOLETO_ALTERADO),
	PEDIDO_CANCELAMENTO_SUSTACAO_SEM_INSTRUCAO_DE_PROTESTO("41", "Pedido cancelamento/sustação sem instrução de protesto",SituacaoBoletoEnum.BOLETO_ALTERADO),
	COOPERATIVA_DE_CREDITO_AGENCIA_BENEFICIARIA_NAO_PREVISTA("44", "Cooperativa de crédito/agência beneficiária não prevista",SituacaoBoletoEnum.BOLETO_REJEITADO),
	NOME_DO_PAGADOR_INVALIDO("45", "Nome do pagador inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TIPO_NUMERO_DE_INSCRICAO_DO_PAGADOR_INVALIDOS("46", "Tipo/número de inscrição do pagador inválidos",SituacaoBoletoEnum.BOLETO_REJEITADO),
	ENDERECO_DO_PAGADOR_NAO_INFORMADO("47", "Endereço do pagador não informado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CEP_IRREGULAR("48", "CEP irregular",SituacaoBoletoEnum.BOLETO_REJEITADO),
	NUMERO_DE_INSCRICAO_DO_PAGADOR_AVALISTA_INVALIDO("49", "Número de Inscrição do pagador/avalista inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	PAGADOR_AVALISTA_NAO_INFORMADO("50", "Pagador/avalista não informado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	/**
	 * Code 60 reports a movement for a title the bank does not hold. It is classed as a rejection,
	 * so the boleto's status is set to BOLETO_REJEITADO, not left unchanged.
	 */
	MOVIMENTO_PARA_TITULO_NAO_CADASTRADO("60", "Movimento para título não cadastrado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	/**
	 * An entry for a title that is already registered maps to BOLETO_REGISTRADO, the same as "00".
	 * Receiving it for an existing boleto therefore leaves its status as registered instead of
	 * rejecting it.
	 */
	ENTRADA_PARA_TITULO_JA_CADASTRADO("63", "Entrada para título já cadastrado",SituacaoBoletoEnum.BOLETO_REGISTRADO),
	
	/**
	 * These two codes are a single character. findByCodigo compares whole strings with equals, so
	 * "A" matches only ACEITO and never A1 to A8. A value carrying padding, such as "A " with a
	 * trailing space, matches nothing and yields null.
	 */
	ACEITO("A" , "Aceito",SituacaoBoletoEnum.BOLETO_REGISTRADO),
	DESPREZADO("D" , "Desprezado",SituacaoBoletoEnum.BOLETO_REJEITADO),

	/**
	 * From here the codes are a letter followed by a digit. Lookup is case-sensitive, so "a1"
	 * returns null while "A1" returns PRACA_DO_PAGADOR_NAO_CADASTRADA with BOLETO_REJEITADO.
	 */
	PRACA_DO_PAGADOR_NAO_CADASTRADA("A1", "Praça do pagador não cadastrada",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TIPO_DE_COBRANCA_DO_TITULO_DIVERGENTE_COM_A_PRACA_DO_PAGADOR("A2", "Tipo de cobrança do título divergente com a praça do pagador",SituacaoBoletoEnum.BOLETO_REJEITADO),
	COOPERATIVA_AGENCIA_DEPOSITARIA_DIVERGENTE_ATUALIZA_O_CADASTRO_DE_PRACAS_DA_COOP_AGENCIA_BENEFICIARIA("A3", "Cooperativa/agência depositária divergente: atualiza o cadastro de praças da Coop./agência beneficiária",SituacaoBoletoEnum.BOLETO_REJEITADO),
	BENEFICIARIO_NAO_CADASTRADO_OU_POSSUI_CGC_CIC_INVALIDO("A4", "Beneficiário não cadastrado ou possui CGC/CIC inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	PAGADOR_NAO_CADASTRADO("A5", "Pagador não cadastrado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DATA_DA_INSTRUCAO_OCORRENCIA_INVALIDA("A6", "Data da instrução/ocorrência inválida",SituacaoBoletoEnum.BOLETO_REJEITADO),
	OCORRENCIA_NAO_PODE_SER_COMANDADA("A7", "Ocorrência não pode ser comandada",SituacaoBoletoEnum.BOLETO_REJEITADO),
	/**
	 * A8 is the first constant mapped to BOLETO_LIQUIDADO. A8, H5, H6, H8 and the X codes are the
	 * constants that report the boleto as paid.
	 */
	RECEBIMENTO_DA_LIQUIDACAO_FORA_DA_REDE_SICREDI_VIA_COMPENSACAO_ELETRONICA("A8", "Recebimento da liquidação fora da rede Sicredi - via compensação eletrônica",SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	TIPO_DE_MOEDA_INVALIDO("B4", "Tipo de moeda inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TIPO_DE_DESCONTO_JUROS_INVALIDO("B5", "Tipo de desconto/juros inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	MENSAGEM_PADRAO_NAO_CADASTRADA("B6", "Mensagem padrão não cadastrada",SituacaoBoletoEnum.BOLETO_REJEITADO),
	SEU_NUMERO_INVALIDO("B7", "Seu número inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	PERCENTUAL_DE_MULTA_INVALIDO("B8", "Percentual de multa inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	VALOR_OU_PERCENTUAL_DE_JUROS_INVALIDO("B9", "Valor ou percentual de juros inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DATA_LIMITE_PARA_CONCESSAO_DE_DESCONTO_INVALIDA("C1", "Data limite para concessão de desconto inválida",SituacaoBoletoEnum.BOLETO_REJEITADO),
	ACEITE_DO_TITULO_INVALIDO("C2", "Aceite do título inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CAMPO_ALTERADO_NA_INSTRUCAO_31_ALTERACAO_DE_OUTROS_DADOS_INVALIDO("C3", "Campo alterado na instrução '31 – alteração de outros dados' inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TITULO_AINDA_NAO_FOI_CONFIRMADO_PELA_CENTRALIZADORA("C4", "Título ainda não foi confirmado pela centralizadora",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TITULO_REJEITADO_PELA_CENTRALIZADORA("C5", "Título rejeitado pela centralizadora",SituacaoBoletoEnum.BOLETO_REJEITADO),
	/**
	 * An already-liquidated title (C6) maps to BOLETO_BAIXADO, not BOLETO_LIQUIDADO. For example,
	 * findByCodigo("C6").getSituacaoBoleto() gives BOLETO_BAIXADO, the same result as C7.
	 */
	TITULO_JA_LIQUIDADO("C6", "Título já liquidado",SituacaoBoletoEnum.BOLETO_BAIXADO),
	TITULO_JA_BAIXADO("C7", "Título já baixado",SituacaoBoletoEnum.BOLETO_BAIXADO),
	EXISTE_MESMA_INSTRUCAO_PENDENTE_DE_CONFIRMACAO_PARA_ESTE_TITULO("C8", "Existe mesma instrução pendente de confirmação para este título",SituacaoBoletoEnum.BOLETO_REJEITADO),
	INSTRUCAO_PREVIA_DE_CONCESSAO_DE_ABATIMENTO_NAO_EXISTE_OU_NAO_CONFIRMADA("C9", "Instrução prévia de concessão de abatimento não existe ou não confirmada",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TITULO_DENTRO_DO_PRAZO_DE_VENCIMENTO_EM_DIA("D1", "Título dentro do prazo de vencimento (em dia)",SituacaoBoletoEnum.BOLETO_REJEITADO),
	ESPECIE_DE_DOCUMENTO_NAO_PERMITE_PROTESTO_DE_TITULO("D2", "Espécie de documento não permite protesto / negativação de título",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TITULO_POSSUI_INSTRUCAO_DE_BAIXA_PENDENTE_DE_CONFIRMACAO("D3", "Título possui instrução de baixa pendente de confirmação",SituacaoBoletoEnum.BOLETO_REJEITADO),
	QUANTIDADE_DE_MENSAGENS_PADRAO_EXCEDE_O_LIMITE_PERMITIDO("D4", "Quantidade de mensagens padrão excede o limite permitido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	QUANTIDADE_INVALIDA_NO_PEDIDO_DE_BOLETOS_PRE_IMPRESSOS_DA_COBRANCA_SEM_REGISTRO ("D5", "Quantidade inválida no pedido de boletos pré-impressos da cobrança sem registro",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TIPO_DE_IMPRESSAO_INVALIDA_PARA_COBRANCA_SEM_REGISTRO("D6", "Tipo de impressão inválida para cobrança sem registro",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CIDADE_OU_ESTADO_DO_PAGADOR_NAO_INFORMADO("D7", "Cidade ou Estado do pagador não informado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	SEQUENCIA_PARA_COMPOSICAO_DO_NOSSO_NUMERO_DO_ANO_ATUAL_ESGOTADA("D8", "Seqüência para composição do nosso número do ano atual esgotada",SituacaoBoletoEnum.BOLETO_REJEITADO),
	REGISTRO_MENSAGEM_PARA_TITULO_NAO_CADASTRADO("D9", "Registro mensagem para título não cadastrado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	REGISTRO_COMPLEMENTAR_AO_CADASTRO_DO_TITULO_DA_COBRANCA_COM_E_SEM_REGISTRO_NAO_CADASTRADO("E2", "Registro complementar ao cadastro do título da cobrança com e sem registro não cadastrado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TIPO_DE_POSTAGEM_INVALIDO_DIFERENTE_DE_S_N_E_BRANCO("E3", "Tipo de postagem inválido, diferente de S, N e branco",SituacaoBoletoEnum.BOLETO_REJEITADO),
	/**
	 * A request for pre-printed boletos (E4) is one of the few lettered codes mapped to
	 * BOLETO_ALTERADO. Most entries around it are rejections.
	 */
	PEDIDO_DE_BOLETOS_PRE_IMPRESSOS("E4", "Pedido de boletos pré-impressos",SituacaoBoletoEnum.BOLETO_ALTERADO),
	CONFIRMACAO_REJEICAO_PARA_PEDIDOS_DE_BOLETOS_NAO_CADASTRADO("E5", "Confirmação/rejeição para pedidos de boletos não cadastrado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	PAGADOR_AVALISTA_NAO_CADASTRADO("E6", "Pagador/avalista não cadastrado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	INFORMACAO_PARA_ATUALIZACAO_DO_VALOR_DO_TITULO_PARA_PROTESTO_INVALIDO("E7", "Informação para atualização do valor do título para protesto inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TIPO_DE_IMPRESSAO_INVALIDO_DIFERENTE_DE_A_B_E_BRANCO("E8", "Tipo de impressão inválido, diferente de A, B e branco",SituacaoBoletoEnum.BOLETO_REJEITADO), 
	CODIGO_DO_PAGADOR_DO_TITULO_DIVERGENTE_COM_O_CODIGO_DA_COOPERATIVA_DE_CREDITO("E9", "Código do pagador do título divergente com o código da cooperativa de crédito",SituacaoBoletoEnum.BOLETO_REJEITADO),
	/**
	 * F1 and F2 report settlement or write-off done in the client's own system. Both map to
	 * BOLETO_BAIXADO, so F1 does not produce BOLETO_LIQUIDADO even though its description says
	 * liquidated.
	 */
	LIQUIDADO_NO_SISTEMA_DO_CLIENTE("F1", "Liquidado no sistema do cliente",SituacaoBoletoEnum.BOLETO_BAIXADO),
	BAIXADO_NO_SISTEMA_DO_CLIENTE("F2", "Baixado no sistema do cliente",SituacaoBoletoEnum.BOLETO_BAIXADO), 
	INSTRUCAO_INVALIDA_ESTE_TITULO_ESTA_CAUCIONADO_DESCONTADO("F3", "Instrução inválida, este título está caucionado/descontado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	INSTRUCAO_FIXA_COM_CARACTERES_INVALIDOS("F4", "Instrução fixa com caracteres inválidos",SituacaoBoletoEnum.BOLETO_REJEITADO),
	NOSSO_NUMERO_NUMERO_DA_PARCELA_FORA_DE_SEQUENCIA_TOTAL_DE_PARCELAS_INVALIDO("F6", "Nosso número / número da parcela fora de seqüência – total de parcelas inválido",SituacaoBoletoEnum.BOLETO_REJEITADO), 
	FALTA_DE_COMPROVANTE_DE_PRESTACAO_DE_SERVICO("F7", "Falta de comprovante de prestação de serviço",SituacaoBoletoEnum.BOLETO_REJEITADO),
	NOME_DO_BENEFICIARIO_INCOMPLETO_INCORRETO("F8", "Nome do beneficiário incompleto / incorreto",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CNPJ_CPF_INCOMPATIVEL_COM_O_NOME_DO_PAGADOR_SACADOR_AVALISTA("F9", "CNPJ / CPF incompatível com o nome do pagador / Sacador Avalista",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CNPJ_CPF_DO_PAGADOR_INCOMPATIVEL_COM_A_ESPECIE("G1", "CNPJ / CPF do pagador Incompatível com a espécie",SituacaoBoletoEnum.BOLETO_REJEITADO),
	/**
	 * The "Título aceito" entries are split. G2 and G3 map to BOLETO_REJEITADO, while G4, G6 and
	 * G7 map to BOLETO_REGISTRADO. Any grouping by description must follow each constant's third
	 * argument.
	 */
	TITULO_ACEITO_SEM_A_ASSINATURA_DO_PAGADOR("G2", "Título aceito: sem a assinatura do pagador",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TITULO_ACEITO_RASURADO_OU_RASGADO("G3", "Título aceito: rasurado ou rasgado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TITULO_ACEITO_FALTA_TITULO_COOPERATIVA_AG_BENEFICIARIA_DEVERA_ENVIA_LO("G4", "Título aceito: falta título (cooperativa/ag. beneficiária deverá enviá-lo)",SituacaoBoletoEnum.BOLETO_REGISTRADO),
	PRACA_DE_PAGAMENTO_INCOMPATIVEL_COM_O_ENDERECO("G5", "Praça de pagamento incompatível com o endereço",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TITULO_ACEITO_SEM_ENDOSSO_OU_BENEFICIARIO_IRREGULAR("G6", "Título aceito: sem endosso ou beneficiário irregular",SituacaoBoletoEnum.BOLETO_REGISTRADO),
	TITULO_ACEITO_VALOR_POR_EXTENSO_DIFERENTE_DO_VALOR_NUMERICO("G7", "Título aceito: valor por extenso diferente do valor numérico",SituacaoBoletoEnum.BOLETO_REGISTRADO),
	/**
	 * The constant name and its description text differ. Lookup depends only on the code "G8", and
	 * getDescricao returns the description string exactly as written here.
	 */
	SALDO_MAIOR_QUE_O_VALOR_DO_TITULO("G8", "LINHA DIGITAVEL maior que o valor do título",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TIPO_DE_ENDOSSO_INVALIDO("G9", "Tipo de endosso inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	NOME_DO_PAGADOR_INCOMPLETO_INCORRETO("H1", "Nome do pagador incompleto / Incorreto",SituacaoBoletoEnum.BOLETO_REJEITADO),
	SUSTACAO_JUDICIAL("H2", "Sustação judicial",SituacaoBoletoEnum.BOLETO_REJEITADO),
	PAGADOR_NAO_ENCONTRADO("H3", "Pagador não encontrado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	ALTERACAO_DE_CARTEIRA("H4", "Alteração de carteira",SituacaoBoletoEnum.BOLETO_ALTERADO),
	/**
	 * H5, H6 and H8 report payments received outside the bank's own network. All three map to
	 * BOLETO_LIQUIDADO, alongside A8.
	 */
	RECEBIMENTO_DE_LIQUIDACAO_FORA_DA_REDE_SICREDI_VLB_INFERIOR_VIA_COMPENSACAO("H5", "Recebimento de liquidação fora da rede Sicredi – VLB Inferior – Via Compensação",SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	RECEBIMENTO_DE_LIQUIDACAO_FORA_DA_REDE_SICREDI_VLB_SUPERIOR_VIA_COMPENSACAO("H6", "Recebimento de liquidação fora da rede Sicredi – VLB Superior – Via Compensação",SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	ESPECIE_DE_DOCUMENTO_NECESSITA_BENEFICIARIO_OU_AVALISTA_PJ("H7","Espécie de documento necessita beneficiário ou avalista PJ",SituacaoBoletoEnum.BOLETO_REJEITADO),
	RECEBIMENTO_DE_LIQUIDACAO_FORA_DA_REDE_SICREDI_CONTINGENCIA_VIA_COMPE("H8","Recebimento de liquidação fora da rede Sicredi – Contingência Via Compe",SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	DADOS_DO_TITULO_NAO_CONFEREM_COM_DISQUETE("H9","Dados do título não conferem com disquete",SituacaoBoletoEnum.BOLETO_REJEITADO),
	PAGADOR_E_SACADOR_AVALISTA_SAO_A_MESMA_PESSOA("I1","Pagador e Sacador Avalista são a mesma pessoa",SituacaoBoletoEnum.BOLETO_REJEITADO),
	/**
	 * I2 asks the sender to wait one business day after maturity before protesting. It maps to
	 * BOLETO_ALTERADO, so it is not treated as a rejection.
	 */
	AGUARDAR_UM_DIA_UTIL_APOS_O_VENCIMENTO_PARA_PROTESTAR("I2","Aguardar um dia útil após o vencimento para protestar",SituacaoBoletoEnum.BOLETO_ALTERADO),
	DATA_DO_VENCIMENTO_RASURADA("I3","Data do vencimento rasurada",SituacaoBoletoEnum.BOLETO_REJEITADO),
	VENCIMENTO_EXTENSO_NAO_CONFERE_COM_NUMERO("I4","Vencimento – extenso não confere com número",SituacaoBoletoEnum.BOLETO_REJEITADO),
	FALTA_DATA_DE_VENCIMENTO_NO_TITULO("I5","Falta data de vencimento no título",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DM_DMI_SEM_COMPROVANTE_AUTENTICADO_OU_DECLARACAO("I6","DM/DMI sem comprovante autenticado ou declaração",SituacaoBoletoEnum.BOLETO_REJEITADO),
	COMPROVANTE_ILEGIVEL_PARA_CONFERENCIA_E_MICROFILMAGEM("I7","Comprovante ilegível para conferência e microfilmagem",SituacaoBoletoEnum.BOLETO_REJEITADO),
	NOME_SOLICITADO_NAO_CONFERE_COM_EMITENTE_OU_PAGADOR("I8","Nome solicitado não confere com emitente ou pagador",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CONFIRMAR_SE_SAO_2_EMITENTES_SE_SIM_INDICAR_OS_DADOS_DOS_2("I9","Confirmar se são 2 emitentes. Se sim, indicar os dados dos 2",SituacaoBoletoEnum.BOLETO_REJEITADO),
	ENDERECO_DO_PAGADOR_IGUAL_AO_DO_PAGADOR_OU_DO_PORTADOR("J1","Endereço do pagador igual ao do pagador ou do portador",SituacaoBoletoEnum.BOLETO_REJEITADO),
	ENDERECO_DO_APRESENTANTE_INCOMPLETO_OU_NAO_INFORMADO("J2","Endereço do apresentante incompleto ou não informado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	RUA_NUMERO_INEXISTENTE_NO_ENDERECO("J3","Rua/número inexistente no endereço",SituacaoBoletoEnum.BOLETO_REJEITADO),
	FALTA_ENDOSSO_DO_FAVORECIDO_PARA_O_APRESENTANTE("J4","Falta endosso do favorecido para o apresentante",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DATA_DA_EMISSAO_RASURADA("J5","Data da emissão rasurada",SituacaoBoletoEnum.BOLETO_REJEITADO),
	FALTA_ASSINATURA_DO_PAGADOR_NO_TITULO("J6","Falta assinatura do pagador no título",SituacaoBoletoEnum.BOLETO_REJEITADO),
	NOME_DO_APRESENTANTE_NAO_INFORMADO_INCOMPLETO_INCORRETO("J7","Nome do apresentante não informado/incompleto/incorreto",SituacaoBoletoEnum.BOLETO_REJEITADO),
	ERRO_DE_PREENCHIMENTO_DO_TITULO("J8","Erro de preenchimento do titulo",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TITULO_COM_DIREITO_DE_REGRESSO_VENCIDO("J9","Título com direito de regresso vencido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TITULO_APRESENTADO_EM_DUPLICIDADE("K1","Título apresentado em duplicidade",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TITULO_JA_PROTESTADO("K2","Título já protestado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	LETRA_DE_CAMBIO_VENCIDA_FALTA_ACEITE_DO_PAGADOR("K3","Letra de cambio vencida – falta aceite do pagador",SituacaoBoletoEnum.BOLETO_REJEITADO),
	FALTA_DECLARACAO_DE_SALDO_ASSINADA_NO_TITULO("K4","Falta declaração de saldo assinada no título",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CONTRATO_DE_CAMBIO_FALTA_CONTA_GRAFICA("K5","Contrato de câmbio – Falta conta gráfica",SituacaoBoletoEnum.BOLETO_REJEITADO),
	AUSENCIA_DO_DOCUMENTO_FISICO("K6","Ausência do documento físico",SituacaoBoletoEnum.BOLETO_REJEITADO),
	PAGADOR_FALECIDO("K7","Pagador falecido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	PAGADOR_APRESENTOU_QUITACAO_DO_TITULO("K8","Pagador apresentou quitação do título",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TITULO_DE_OUTRA_JURISDICAO_TERRITORIAL("K9","Título de outra jurisdição territorial",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TITULO_COM_EMISSAO_ANTERIOR_A_CONCORDATA_DO_PAGADOR("L1","Título com emissão anterior a concordata do pagador",SituacaoBoletoEnum.BOLETO_REJEITADO),
	PAGADOR_CONSTA_NA_LISTA_DE_FALENCIA("L2","Pagador consta na lista de falência",SituacaoBoletoEnum.BOLETO_REJEITADO),
	APRESENTANTE_NAO_ACEITA_PUBLICACAO_DE_EDITAL("L3","Apresentante não aceita publicação de edital",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DADOS_DO_PAGADOR_EM_BRANCO_OU_INVALIDO("L4","Dados do Pagador em Branco ou inválido",SituacaoBoletoEnum.BOLETO_REJEITADO),
	CODIGO_DO_PAGADOR_NA_AGENCIA_BENEFICIARIA_ESTA_DUPLICADO("L5","Código do Pagador na agência beneficiária está duplicado",SituacaoBoletoEnum.BOLETO_REJEITADO),
	TIPO_COMANDO_INSTRUCAO_IVALIDA_BENEFICIARIO_PF("L6","Tipo de comando de instrução inválida para beneficiário pessoa física",SituacaoBoletoEnum.BOLETO_REJEITADO),
	NAO_PERMITIDO_CAD_BOLETO_BEGATIVACAO_AUTO_PROTESTO_AUTO("L7","Não permitido cadastro de boleto com negativação automática e protesto automático simultaneamente",SituacaoBoletoEnum.BOLETO_REJEITADO),
	/**
	 * M1 (debt acknowledged) maps to BOLETO_ALTERADO, while M2 (debt not acknowledged) maps to
	 * BOLETO_REJEITADO. These neighbouring codes lead to different statuses.
	 */
	RECONHECIMENTO_DA_DIVIDA_PELO_PAGADOR("M1","Reconhecimento da dívida pelo pagador",SituacaoBoletoEnum.BOLETO_ALTERADO),
	NAO_RECONHECIMENTO_DA_DIVIDA_PELO_PAGADOR("M2","Não reconhecimento da dívida pelo pagador",SituacaoBoletoEnum.BOLETO_REJEITADO),
	INCULSAO_DESCONTO2_DESCONTO3_INVALIDO("M3","Inclusão de desconto 2 e desconto 3 inválidos",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DECURSO_PRAZO("N1","Decurso de prazo",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DETERMINACAO_JUDICIAL("N2","Determinação judicial",SituacaoBoletoEnum.BOLETO_REJEITADO),
	SOLICITACAO_EMPRESA_CONVENIADA("N3","Solicitação da empresa conveniada",SituacaoBoletoEnum.BOLETO_REJEITADO),
	DEVOLUCAO_COMUNICADO_CORREIO("N4","Devolução de comunicado pelos correios",SituacaoBoletoEnum.BOLETO_REJEITADO),
	OUTROS("N5","Outros",SituacaoBoletoEnum.BOLETO_REJEITADO),
	REJEITADO_EMPRESA_NEGATIVACAO_PARCEIRA("S1","Rejeitado pela empresa de negativação parceira",SituacaoBoletoEnum.BOLETO_REJEITADO),
	/**
	 * Every X-prefixed code maps to BOLETO_LIQUIDADO. X1 to X5 are declared before X0, which
	 * changes the order of values() and the ordinals, but not lookup results, because no two
	 * constants share a code.
	 */
	REGULARIZACAO_CENTRALIZADORA_REDE_SICREDI("X1","Regularização centralizadora – Rede Sicredi",SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	REGULARIZACAO_CENTRALIZADORA_COMPENSACAO("X2","Regularização centralizadora – Compensação",SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	REGULARIZACAO_CENTRALIZADORA_BANCO_CORRESPONDENTE("X3","Regularização centralizadora – Banco correspondente",SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	REGULARIZACAO_CENTRALIZADORA_VLB_INFERIOR_VIA_COMPENSACAO("X4","Regularização centralizadora - VLB Inferior - via compensação",SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	REGULARIZACAO_CENTRALIZADORA_VLB_SUPERIOR_VIA_COMPENSACAO("X5","Regularização centralizadora - VLB Superior - via compensação",SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	PAGO_COM_CHEQUE("X0","Pago com cheque",SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	PAGO_COM_CHEQUE_BLOQUEADO_24_HORAS("X6","Pago com cheque – bloqueado 24 horas",SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	PAGO_COM_CHEQUE_BLOQUEADO_48_HORAS("X7","Pago com cheque – bloqueado 48 horas",SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	PAGO_COM_CHEQUE_BLOQUEADO_72_HORAS("X8","Pago com cheque – bloqueado 72 horas",SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	PAGO_COM_CHEQUE_BLOQUEADO_96_HORAS("X9","Pago com cheque – bloqueado 96 horas",SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	/**
	 * XA and XB continue the cheque-hold series after X9 using letters. Like the others, they only
	 * match those exact two-character strings.
	 */
	PAGO_COM_CHEQUE_BLOQUEADO_120_HORAS("XA","Pago com cheque – bloqueado 120 horas",SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	PAGO_COM_CHEQUE_BLOQUEADO_144_HORAS("XB","Pago com cheque – bloqueado 144 horas",SituacaoBoletoEnum.BOLETO_LIQUIDADO),
	
	/**
	 * The tariff codes B3 and B1 are declared last, apart from B4 to B9. Declaration order does
	 * not affect findByCodigo because the codes are unique. Both map to BOLETO_ALTERADO, and the
	 * semicolon on the next constant ends the constant list.
	 */
	TARIFA_DE_REGISTRO_DE_ENTRADA_DO_TITULO("B3","Tarifa de registro de entrada do título" , SituacaoBoletoEnum.BOLETO_ALTERADO),	
	TARIFA_DE_BAIXA_DA_CARTEIRA("B1" ,  "Tarifa de baixa da carteira" , SituacaoBoletoEnum.BOLETO_ALTERADO);	
	
	/**
	 * The code that findByCodigo compares against; every constant passes a non-null literal here.
	 * Each constant is a single shared instance, and these fields are set only in the constructor,
	 * so every caller sees the same values.
	 */
	private String codigo;
	private String descricao;
	/**
	 * The status a return record with this code implies for the boleto. Each constant passes one
	 * of BOLETO_REGISTRADO, BOLETO_REJEITADO, BOLETO_ALTERADO, BOLETO_LIQUIDADO or BOLETO_BAIXADO.
	 */
	private SituacaoBoletoEnum situacaoBoleto;
	
	/**
	 * Enum constructors are implicitly private. This one runs once per constant when the enum is
	 * first loaded and stores the three arguments unchanged.
	 */
	CodigoMovimentacaoRetornoSicrediCNAB400Enum(String codigo, String descricao, SituacaoBoletoEnum situacaoBoleto){
		this.codigo = codigo;
		this.descricao = descricao;
		this.situacaoBoleto = situacaoBoleto;
	}

	@Override
	public String getCodigo() {
		return codigo;
	}
	
	@Override
	public String getDescricao() {
		return descricao;
	}

	@Override
	public SituacaoBoletoEnum getSituacaoBoleto() {
		return situacaoBoleto;
	}

	/**
	 * The return type is the interface rather than this enum. A null result means the code is
	 * unknown and must be handled by the caller, since no exception is thrown.
	 */
	public static CodigoMovimentacaoRetornoEnum findByCodigo(final String codigo) {
		// values() builds a new array on every call, and the loop checks constants in declaration
		// order. Each lookup is therefore a linear scan that costs more for codes declared near
		// the end, such as "B1".
		for (final CodigoMovimentacaoRetornoSicrediCNAB400Enum codigoEnum : CodigoMovimentacaoRetornoSicrediCNAB400Enum.values()) {
			// The comparison runs on the constant's own non-null code, so a null argument makes
			// every equals return false. The method then returns null instead of throwing. Because
			// no code repeats, the first match is the only possible match.
			if (codigoEnum.getCodigo().equals(codigo)) {
				return codigoEnum;
			}
		}
		// Reached for any string that matches no declared code, for example "06", "a1", "A " or
		// null. A caller that goes straight on to getSituacaoBoleto without a null check would
		// throw a NullPointerException here.
		return null;
	}

}
