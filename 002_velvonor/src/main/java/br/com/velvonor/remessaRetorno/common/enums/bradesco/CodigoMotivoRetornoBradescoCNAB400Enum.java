/*
 * Describes the reasons (motivos) that can accompany each movement code read back from the bank,
 * pairing every reason with its parent movement, a code string and a Portuguese description. A
 * code string alone does not identify a reason: "00", "15", "48" and many others recur under
 * several parents, so callers resolve a reason with findByCodigo, passing the parent they already
 * decoded plus the raw code. Boleto situation is not stored per reason; getSituacaoBoleto asks the
 * parent, so every reason under one parent reports the same situation. Constants are declared
 * grouped by parent, and lookup walks them in that declaration order.
 */
package br.com.velvonor.remessaRetorno.common.enums.bradesco;

import static br.com.velvonor.remessaRetorno.common.enums.bradesco.CodigoMovimentacaoRetornoBradescoCNAB400Enum.*;

import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoEnum;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

/**
 * Implementing CodigoMovimentacaoRetornoEnum lets a reason be passed wherever that interface is
 * expected; getCodigo, getDescricao and getSituacaoBoleto are its overrides, while getCodigoPai is
 * extra and returns the concrete parent enum rather than the interface type.
 */
public enum CodigoMotivoRetornoBradescoCNAB400Enum implements CodigoMovimentacaoRetornoEnum {

    //
    // ENTRADA CONFIRMADA
    //
    MOTIVO_ENTRADA_CONFIRMADA_00(ENTRADA_CONFIRMADA, "00", "Ocorrência aceita"),
    /**
     * The ENTRADA_CONFIRMADA group begins with "00" and then jumps from "04" to "15", so codes
     * such as "05" to "14" have no constant here and findByCodigo(ENTRADA_CONFIRMADA, "10")
     * returns null instead of falling back to another group's "10".
     */
    MOTIVO_ENTRADA_CONFIRMADA_01(ENTRADA_CONFIRMADA, "01", "Código do Banco inválido"),
    MOTIVO_ENTRADA_CONFIRMADA_02(ENTRADA_CONFIRMADA, "02", "Pendente de Autorização"),
    /**
     * The text of "03" here matches the text of "19" under BAIXADO_AUTOMAT_VIA_ARQUIVO; lookup
     * never compares descriptions, so equal texts under different codes or parents never collide.
     */
    MOTIVO_ENTRADA_CONFIRMADA_03(ENTRADA_CONFIRMADA, "03", "Pendente de Ação do Pagador"),
    MOTIVO_ENTRADA_CONFIRMADA_04(ENTRADA_CONFIRMADA, "04", "Código do movimento não permitido para a carteira"),
    /**
     * Code "15" also exists under LIQUIDACAO_NORMAL, LIQUIDACAO_EM_CARTORIO and other groups with
     * unrelated meanings; this constant is declared first of them, so the parent test in
     * findByCodigo is what stops a settlement record carrying "15" from resolving here.
     */
    MOTIVO_ENTRADA_CONFIRMADA_15(ENTRADA_CONFIRMADA, "15", "Características da cobrança incompatíveis"),
    MOTIVO_ENTRADA_CONFIRMADA_17(ENTRADA_CONFIRMADA, "17", "Data de vencimento anterior a data de emissão"),
    MOTIVO_ENTRADA_CONFIRMADA_21(ENTRADA_CONFIRMADA, "21", "Espécie do Título inválido"),
    MOTIVO_ENTRADA_CONFIRMADA_24(ENTRADA_CONFIRMADA, "24", "Data da emissão inválida"),
    MOTIVO_ENTRADA_CONFIRMADA_27(ENTRADA_CONFIRMADA, "27", "Valor/taxa de juros mora inválido"),
    MOTIVO_ENTRADA_CONFIRMADA_38(ENTRADA_CONFIRMADA, "38", "Prazo para protesto/ Negativação inválido"),
    MOTIVO_ENTRADA_CONFIRMADA_39(ENTRADA_CONFIRMADA, "39", "Pedido para protesto/ Negativação não permitido para o título"),
    MOTIVO_ENTRADA_CONFIRMADA_43(ENTRADA_CONFIRMADA, "43", "Prazo para baixa e devolução inválido"),
    MOTIVO_ENTRADA_CONFIRMADA_45(ENTRADA_CONFIRMADA, "45", "Nome do Pagador inválido"),
    MOTIVO_ENTRADA_CONFIRMADA_46(ENTRADA_CONFIRMADA, "46", "Tipo/num. de inscrição do Pagador inválidos"),
    MOTIVO_ENTRADA_CONFIRMADA_47(ENTRADA_CONFIRMADA, "47", "Endereço do Pagador não informado"),
    MOTIVO_ENTRADA_CONFIRMADA_48(ENTRADA_CONFIRMADA, "48", "CEP Inválido"),
    MOTIVO_ENTRADA_CONFIRMADA_50(ENTRADA_CONFIRMADA, "50", "CEP referente a Banco correspondente"),
    MOTIVO_ENTRADA_CONFIRMADA_53(ENTRADA_CONFIRMADA, "53", "Nº de inscrição do Pagador/avalista inválidos (CPF/CNPJ)"),
    MOTIVO_ENTRADA_CONFIRMADA_54(ENTRADA_CONFIRMADA, "54", "Pagadorr/avalista não informado"),
    /**
     * Codes "67" to "76" in this group cover automatic-debit scheduling outcomes;
     * ENTRADA_REJEITADA repeats "68" to "75" with near-identical texts, so the same two digits
     * resolve to a different constant depending on which parent the caller passes.
     */
    MOTIVO_ENTRADA_CONFIRMADA_67(ENTRADA_CONFIRMADA, "67", "Débito automático agendado"),
    MOTIVO_ENTRADA_CONFIRMADA_68(ENTRADA_CONFIRMADA, "68", "Débito não agendado - erro nos dados de remessa"),
    MOTIVO_ENTRADA_CONFIRMADA_69(ENTRADA_CONFIRMADA, "69", "Débito não agendado - Pagador não consta no cadastro de autorizante"),
    MOTIVO_ENTRADA_CONFIRMADA_70(ENTRADA_CONFIRMADA, "70", "Débito não agendado - Beneficiário não autorizado pelo Pagador"),
    MOTIVO_ENTRADA_CONFIRMADA_71(ENTRADA_CONFIRMADA, "71", "Débito não agendado - Beneficiário não participa da modalidade de déb.automático"),
    MOTIVO_ENTRADA_CONFIRMADA_72(ENTRADA_CONFIRMADA, "72", "Débito não agendado - Código de moeda diferente de R$"),
    MOTIVO_ENTRADA_CONFIRMADA_73(ENTRADA_CONFIRMADA, "73", "Débito não agendado - Data de vencimento inválida/vencida"),
    MOTIVO_ENTRADA_CONFIRMADA_75(ENTRADA_CONFIRMADA, "75", "Débito não agendado - Tipo do número de inscrição do pagador debitado inválido"),
    /**
     * This is the longest description in the group; nothing in this enum limits description
     * length, so any width limit belongs to whatever stores or shows getDescricao.
     */
    MOTIVO_ENTRADA_CONFIRMADA_76(ENTRADA_CONFIRMADA, "76", "Pagador Eletrônico DDA - Esse motivo somente será disponibilizado no arquivo retorno para as empresas cadastradas nessa condição."),
    MOTIVO_ENTRADA_CONFIRMADA_86(ENTRADA_CONFIRMADA, "86", "Seu número do documento inválido"),
    MOTIVO_ENTRADA_CONFIRMADA_87(ENTRADA_CONFIRMADA, "87", ".Título Baixado por Coobrigação e Devolvido para Carteira"),
    MOTIVO_ENTRADA_CONFIRMADA_89(ENTRADA_CONFIRMADA, "89", "Email Pagador não enviado – título com débito automático"),
    /**
     * Last ENTRADA_CONFIRMADA entry; each group's parent name appears bare because of the static
     * import at the top, which brings in every constant of
     * CodigoMovimentacaoRetornoBradescoCNAB400Enum.
     */
    MOTIVO_ENTRADA_CONFIRMADA_90(ENTRADA_CONFIRMADA, "90", "Email pagador não enviado – título de cobrança sem registro"),

    //
    // ENTRADA REJEITADA
    //
    MOTIVO_ENTRADA_REJEITADA_00(ENTRADA_REJEITADA, "00", "Ocorrência Aceita"),
    /**
     * ENTRADA_REJEITADA has its own "00", so a rejection record with reason "00" still resolves;
     * it has no "01", so findByCodigo(ENTRADA_REJEITADA, "01") returns null even though "01"
     * exists under ENTRADA_CONFIRMADA.
     */
    MOTIVO_ENTRADA_REJEITADA_02(ENTRADA_REJEITADA, "02", "Código do registro detalhe inválido"),
    MOTIVO_ENTRADA_REJEITADA_03(ENTRADA_REJEITADA, "03", "Código da ocorrência inválida"),
    MOTIVO_ENTRADA_REJEITADA_04(ENTRADA_REJEITADA, "04", "Código de ocorrência não permitida para a carteira"),
    MOTIVO_ENTRADA_REJEITADA_05(ENTRADA_REJEITADA, "05", "Código de ocorrência não numérico"),
    MOTIVO_ENTRADA_REJEITADA_07(ENTRADA_REJEITADA, "07", "Agência/conta/Digito - |Inválido"),
    MOTIVO_ENTRADA_REJEITADA_08(ENTRADA_REJEITADA, "08", "Nosso número inválido"),
    /**
     * Worked lookup: findByCodigo(ENTRADA_REJEITADA, "09") walks declaration order, every
     * ENTRADA_CONFIRMADA constant fails the parent test, then "00", "02" to "08" in this group
     * fail the code test, and this constant is the one returned.
     */
    MOTIVO_ENTRADA_REJEITADA_09(ENTRADA_REJEITADA, "09", "Nosso número duplicado"),
    MOTIVO_ENTRADA_REJEITADA_10(ENTRADA_REJEITADA, "10", "Carteira inválida"),
    MOTIVO_ENTRADA_REJEITADA_13(ENTRADA_REJEITADA, "13", "Identificação da emissão do bloqueto inválida"),
    MOTIVO_ENTRADA_REJEITADA_16(ENTRADA_REJEITADA, "16", "Data de vencimento inválida"),
    MOTIVO_ENTRADA_REJEITADA_18(ENTRADA_REJEITADA, "18", "Vencimento fora do prazo de operação"),
    MOTIVO_ENTRADA_REJEITADA_20(ENTRADA_REJEITADA, "20", "Valor do Título inválido"),
    MOTIVO_ENTRADA_REJEITADA_21(ENTRADA_REJEITADA, "21", "Espécie do Título inválida"),
    MOTIVO_ENTRADA_REJEITADA_22(ENTRADA_REJEITADA, "22", "Espécie não permitida para a carteira"),
    MOTIVO_ENTRADA_REJEITADA_23(ENTRADA_REJEITADA, "23", "Tipo Pagamento não Contratado"),
    MOTIVO_ENTRADA_REJEITADA_24(ENTRADA_REJEITADA, "24", "Data de emissão inválida"),
    MOTIVO_ENTRADA_REJEITADA_27(ENTRADA_REJEITADA, "27", "Valor/Taxa de Juros Mora Inválido"),
    MOTIVO_ENTRADA_REJEITADA_28(ENTRADA_REJEITADA, "28", "Código do desconto inválido"),
    MOTIVO_ENTRADA_REJEITADA_29(ENTRADA_REJEITADA, "29", "Valor Desconto > ou = Valor Título"),
    MOTIVO_ENTRADA_REJEITADA_32(ENTRADA_REJEITADA, "32", "Valor do IOF Inválido"),
    MOTIVO_ENTRADA_REJEITADA_34(ENTRADA_REJEITADA, "34", "Valor do Abatimento Maior ou Igual ao Valor do Título"),
    MOTIVO_ENTRADA_REJEITADA_38(ENTRADA_REJEITADA, "38", "Prazo para protesto/ Negativação inválido"),
    MOTIVO_ENTRADA_REJEITADA_39(ENTRADA_REJEITADA, "39", "Pedido de Protesto/Negativação não Permitida para o Título"),
    MOTIVO_ENTRADA_REJEITADA_44(ENTRADA_REJEITADA, "44", "Agência Beneficiário não prevista"),
    MOTIVO_ENTRADA_REJEITADA_45(ENTRADA_REJEITADA, "45", "Nome do pagador não informado"),
    MOTIVO_ENTRADA_REJEITADA_46(ENTRADA_REJEITADA, "46", "Tipo/número de inscrição do pagador inválidos"),
    MOTIVO_ENTRADA_REJEITADA_47(ENTRADA_REJEITADA, "47", "Endereço do pagador não informado"),
    /**
     * Code "48" appears under six parents: ENTRADA_CONFIRMADA, ENTRADA_REJEITADA,
     * ENTRADA_REJEITADA_POR_CEP_IRREGULAR, BAIXA_REJEITADA, ALTERACAO_DE_OUTROS_DADOS_REJEITADOS
     * and INSTRUCAO_REJEITADA; the pair (parent, "48") selects exactly one of them.
     */
    MOTIVO_ENTRADA_REJEITADA_48(ENTRADA_REJEITADA, "48", "CEP Inválido"),
    MOTIVO_ENTRADA_REJEITADA_49(ENTRADA_REJEITADA, "49", "CEP sem Praça de Cobrança"),
    MOTIVO_ENTRADA_REJEITADA_50(ENTRADA_REJEITADA, "50", "CEP irregular - Banco Correspondente"),
    MOTIVO_ENTRADA_REJEITADA_53(ENTRADA_REJEITADA, "53", "Tipo/Número de Inscrição do Beneficiário Final Inválido"),
    MOTIVO_ENTRADA_REJEITADA_54(ENTRADA_REJEITADA, "54", "Sacador/Avalista (Beneficiário Final) não Informado"),
    MOTIVO_ENTRADA_REJEITADA_59(ENTRADA_REJEITADA, "59", "Valor/Percentual da Multa Inválido"),
    MOTIVO_ENTRADA_REJEITADA_63(ENTRADA_REJEITADA, "63", "Entrada para Título já cadastrado"),
    MOTIVO_ENTRADA_REJEITADA_65(ENTRADA_REJEITADA, "65", "Limite excedido"),
    MOTIVO_ENTRADA_REJEITADA_66(ENTRADA_REJEITADA, "66", "Número autorização inexistente"),
    /**
     * From "68" to "75" this group mirrors the automatic-debit reasons of ENTRADA_CONFIRMADA but
     * adds "74", which that group lacks; findByCodigo(ENTRADA_CONFIRMADA, "74") therefore returns
     * null while the same code under this parent resolves.
     */
    MOTIVO_ENTRADA_REJEITADA_68(ENTRADA_REJEITADA, "68", "Débito não agendado - erro nos dados de remessa"),
    MOTIVO_ENTRADA_REJEITADA_69(ENTRADA_REJEITADA, "69", "Débito não agendado - Pagador não consta no cadastro de autorizante"),
    MOTIVO_ENTRADA_REJEITADA_70(ENTRADA_REJEITADA, "70", "Débito não agendado - Beneficiário não autorizado pelo Pagador"),
    MOTIVO_ENTRADA_REJEITADA_71(ENTRADA_REJEITADA, "71", "Débito não agendado - Beneficiário não participa do débito Automático"),
    MOTIVO_ENTRADA_REJEITADA_72(ENTRADA_REJEITADA, "72", "Débito não agendado - Código de moeda diferente de R$"),
    MOTIVO_ENTRADA_REJEITADA_73(ENTRADA_REJEITADA, "73", "Débito não agendado - Data de vencimento inválida"),
    MOTIVO_ENTRADA_REJEITADA_74(ENTRADA_REJEITADA, "74", "Débito não agendado - Conforme seu pedido, Título não registrado"),
    MOTIVO_ENTRADA_REJEITADA_75(ENTRADA_REJEITADA, "75", "Débito não agendado – Tipo de número de inscrição do debitado inválido"),
    MOTIVO_ENTRADA_REJEITADA_79(ENTRADA_REJEITADA, "79", "Data de Juros de Mora Inválida"),
    MOTIVO_ENTRADA_REJEITADA_80(ENTRADA_REJEITADA, "80", "Data do Desconto Inválida"),
    /**
     * Last ENTRADA_REJEITADA entry; "86" also exists under ENTRADA_CONFIRMADA, BAIXA_REJEITADA and
     * INSTRUCAO_REJEITADA, each a separate constant reached only with its own parent.
     */
    MOTIVO_ENTRADA_REJEITADA_86(ENTRADA_REJEITADA, "86", "Seu Número Inválido"),
    
    //
    // LIQUIDACAO NORMAL
    //
    MOTIVO_LIQUIDACAO_NORMAL_00(LIQUIDACAO_NORMAL, "00", "Título pago com dinheiro"),
    /**
     * LIQUIDACAO_NORMAL holds only "00", "15", "18" and "42"; getSituacaoBoleto for any of them
     * returns LIQUIDACAO_NORMAL.getSituacaoBoleto(), so "Pagamento Parcial" and a cash payment
     * report the same situation.
     */
    MOTIVO_LIQUIDACAO_NORMAL_15(LIQUIDACAO_NORMAL, "15", "Título pago com cheque"),
    /**
     * "18" here means partial payment, whereas under BAIXADO_AUTOMAT_VIA_ARQUIVO it means the
     * payer refused the debit; only the parent passed to findByCodigo separates the two.
     */
    MOTIVO_LIQUIDACAO_NORMAL_18(LIQUIDACAO_NORMAL, "18", "Pagamento Parcial"),
    /**
     * "42" here concerns credit splitting, whereas under BAIXA_REJEITADA,
     * ALTERACAO_DE_OUTROS_DADOS_REJEITADOS and INSTRUCAO_REJEITADA it names an invalid write-off
     * code.
     */
    MOTIVO_LIQUIDACAO_NORMAL_42(LIQUIDACAO_NORMAL, "42", "Rateio não efetuado, cód. Calculo 2 (VLR. Registro)"),
    
    //
    // BAIXADO AUTOMAT. VIA ARQUIVO
    //
    MOTIVO_BAIXADO_AUTOMAT_VIA_ARQUIVO_00(BAIXADO_AUTOMAT_VIA_ARQUIVO, "00", "Ocorrência Aceita"),
    /**
     * BAIXADO_AUTOMAT_VIA_ARQUIVO has four reasons, "00", "10", "18" and "19"; any other code for
     * this parent returns null.
     */
    MOTIVO_BAIXADO_AUTOMAT_VIA_ARQUIVO_10(BAIXADO_AUTOMAT_VIA_ARQUIVO, "10", "Baixa Comandada pelo cliente"),
    MOTIVO_BAIXADO_AUTOMAT_VIA_ARQUIVO_18(BAIXADO_AUTOMAT_VIA_ARQUIVO, "18", "Pagador não Aceitou o Débito"),
    MOTIVO_BAIXADO_AUTOMAT_VIA_ARQUIVO_19(BAIXADO_AUTOMAT_VIA_ARQUIVO, "19", "Pendente de Ação do Pagador"),
    
    //
    // BAIXADO CONFORME INSTRUCOES DA AGENCIA
    //
    MOTIVO_BAIXADO_CONFORME_INSTRUCOES_DA_AGENCIA_00(BAIXADO_CONFORME_INSTRUCOES_DA_AGENCIA, "00", "Baixado Conforme Instruções da Agência"),
    /**
     * Every reason in this group, including "14" for a protested title, inherits the situation of
     * BAIXADO_CONFORME_INSTRUCOES_DA_AGENCIA; the reason text never changes the situation
     * reported.
     */
    MOTIVO_BAIXADO_CONFORME_INSTRUCOES_DA_AGENCIA_14(BAIXADO_CONFORME_INSTRUCOES_DA_AGENCIA, "14", "Título Protestado"),
    MOTIVO_BAIXADO_CONFORME_INSTRUCOES_DA_AGENCIA_15(BAIXADO_CONFORME_INSTRUCOES_DA_AGENCIA, "15", "Título excluído"),
    MOTIVO_BAIXADO_CONFORME_INSTRUCOES_DA_AGENCIA_16(BAIXADO_CONFORME_INSTRUCOES_DA_AGENCIA, "16", "Título Baixado pelo Banco por decurso Prazo"),
    MOTIVO_BAIXADO_CONFORME_INSTRUCOES_DA_AGENCIA_17(BAIXADO_CONFORME_INSTRUCOES_DA_AGENCIA, "17", "Titulo Baixado Transferido Carteira"),
    MOTIVO_BAIXADO_CONFORME_INSTRUCOES_DA_AGENCIA_20(BAIXADO_CONFORME_INSTRUCOES_DA_AGENCIA, "20", "Titulo Baixado e Transferido para Desconto"),
    
    //
    // LIQUIDACAO EM CARTORIO
    //
    MOTIVO_LIQUIDACAO_EM_CARTORIO_00(LIQUIDACAO_EM_CARTORIO, "00", "Título pago com dinheiro"),
    /**
     * LIQUIDACAO_EM_CARTORIO and LIQUIDACAO_APOS_BAIXA_OU_TITULO_NAO_REGISTRADO reuse the "00" and
     * "15" texts of LIQUIDACAO_NORMAL, yet each parent needs its own constants because
     * findByCodigo matches the parent exactly.
     */
    MOTIVO_LIQUIDACAO_EM_CARTORIO_15(LIQUIDACAO_EM_CARTORIO, "15", "Título pago com cheque"),
    
    //
    // LIQUIDACAO APOS BAIXA OU TITULO NAO REGISTRADO
    //
    MOTIVO_LIQUIDACAO_APOS_BAIXA_OU_TITULO_NAO_REGISTRADO_00(LIQUIDACAO_APOS_BAIXA_OU_TITULO_NAO_REGISTRADO, "00", "Título pago com dinheiro"),
    /**
     * This constant's situation comes from LIQUIDACAO_APOS_BAIXA_OU_TITULO_NAO_REGISTRADO, not
     * from LIQUIDACAO_NORMAL, even though its description is the same.
     */
    MOTIVO_LIQUIDACAO_APOS_BAIXA_OU_TITULO_NAO_REGISTRADO_15(LIQUIDACAO_APOS_BAIXA_OU_TITULO_NAO_REGISTRADO, "15", "Título pago com cheque"),

    //
    // ENTRADA REJEITADA POR CEP IRREGULAR
    //
    MOTIVO_ENTRADA_REJEITADA_POR_CEP_IRREGULAR_00(ENTRADA_REJEITADA_POR_CEP_IRREGULAR, "00", "Ocorrência Aceita"),
    /**
     * This group repeats "48" and "49" from ENTRADA_REJEITADA under its own parent, so a record
     * coded with ENTRADA_REJEITADA_POR_CEP_IRREGULAR resolves here and takes that parent's
     * situation.
     */
    MOTIVO_ENTRADA_REJEITADA_POR_CEP_IRREGULAR_48(ENTRADA_REJEITADA_POR_CEP_IRREGULAR, "48", "CEP inválido"),
    MOTIVO_ENTRADA_REJEITADA_POR_CEP_IRREGULAR_49(ENTRADA_REJEITADA_POR_CEP_IRREGULAR, "49", "CEP sem Praça de Cobrança"),
    
    //
    // BAIXA REJEITADA
    //
    MOTIVO_BAIXA_REJEITADA_00(BAIXA_REJEITADA, "00", "Ocorrência Aceita"),
    /**
     * BAIXA_REJEITADA has no "01" or "03"; passing either with this parent returns null.
     */
    MOTIVO_BAIXA_REJEITADA_02(BAIXA_REJEITADA, "02", "Código do Registro Detalhe Inválido"),
    MOTIVO_BAIXA_REJEITADA_04(BAIXA_REJEITADA, "04", "Código de ocorrência não permitido para a carteira"),
    MOTIVO_BAIXA_REJEITADA_07(BAIXA_REJEITADA, "07", "Agência/Conta/dígito inválidos"),
    MOTIVO_BAIXA_REJEITADA_08(BAIXA_REJEITADA, "08", "Nosso número inválido"),
    MOTIVO_BAIXA_REJEITADA_09(BAIXA_REJEITADA, "09", "Nosso Número Duplicado"),
    MOTIVO_BAIXA_REJEITADA_10(BAIXA_REJEITADA, "10", "Carteira inválida"),
    /**
     * Another meaning for "15": here it reports an invalid combination of portfolio, branch,
     * account and bank number.
     */
    MOTIVO_BAIXA_REJEITADA_15(BAIXA_REJEITADA, "15", "Carteira/Agência/Conta/nosso número inválidos"),
    MOTIVO_BAIXA_REJEITADA_16(BAIXA_REJEITADA, "16", "Data Vencimento Inválida"),
    MOTIVO_BAIXA_REJEITADA_18(BAIXA_REJEITADA, "18", "Vencimento Fora do Prazo de Operação"),
    MOTIVO_BAIXA_REJEITADA_20(BAIXA_REJEITADA, "20", "Valor Título Inválido"),
    MOTIVO_BAIXA_REJEITADA_40(BAIXA_REJEITADA, "40", "Título com ordem de protesto emitido"),
    MOTIVO_BAIXA_REJEITADA_42(BAIXA_REJEITADA, "42", "Código para baixa/devolução via Tele Bradesco inválido"),
    /**
     * Reasons "45" to "47" in this group use the word "Sacado" where other groups say "Pagador";
     * getDescricao returns the text exactly as declared.
     */
    MOTIVO_BAIXA_REJEITADA_45(BAIXA_REJEITADA, "45", "Nome do Sacado não Informado ou Inválido"),
    MOTIVO_BAIXA_REJEITADA_46(BAIXA_REJEITADA, "46", "Tipo/Número de Inscrição do Sacado Inválido"),
    MOTIVO_BAIXA_REJEITADA_47(BAIXA_REJEITADA, "47", "Endereço do Sacado não Informado"),
    MOTIVO_BAIXA_REJEITADA_48(BAIXA_REJEITADA, "48", "CEP Inválido"),
    /**
     * "60" occurs under BAIXA_REJEITADA, ALTERACAO_DE_OUTROS_DADOS_REJEITADOS and
     * INSTRUCAO_REJEITADA with the same text but as three distinct constants.
     */
    MOTIVO_BAIXA_REJEITADA_60(BAIXA_REJEITADA, "60", "Movimento para Título não cadastrado"),
    MOTIVO_BAIXA_REJEITADA_77(BAIXA_REJEITADA, "77", "Transferência para desconto não permitido para a carteira"),
    MOTIVO_BAIXA_REJEITADA_85(BAIXA_REJEITADA, "85", "Título com pagamento vinculado"),
    MOTIVO_BAIXA_REJEITADA_86(BAIXA_REJEITADA, "86", "Seu Número Inválido"),

    //
    // DEBITO DE TARIFAS/CUSTAS
    //
    DEBITO_DE_TARIFAS_CUSTAS_02(DEBITO_DE_TARIFAS_CUSTAS, "02", "Tarifa de permanência título cadastrado"),
    /**
     * DEBITO_DE_TARIFAS_CUSTAS constants drop the MOTIVO_ prefix used by most groups; findByCodigo
     * never reads constant names, so lookup behaves the same. The group starts at "02", so "00"
     * and "01" return null for this parent.
     */
    DEBITO_DE_TARIFAS_CUSTAS_03(DEBITO_DE_TARIFAS_CUSTAS, "03", "Tarifa de sustação/Excl Negativação"),
    DEBITO_DE_TARIFAS_CUSTAS_04(DEBITO_DE_TARIFAS_CUSTAS, "04", "Tarifa de protesto/Incl Negativação"),
    DEBITO_DE_TARIFAS_CUSTAS_05(DEBITO_DE_TARIFAS_CUSTAS, "05", "Tarifa de outras instruções"),
    DEBITO_DE_TARIFAS_CUSTAS_06(DEBITO_DE_TARIFAS_CUSTAS, "06", "Tarifa de outras ocorrências"),
    DEBITO_DE_TARIFAS_CUSTAS_08(DEBITO_DE_TARIFAS_CUSTAS, "08", "Custas de protesto"),
    DEBITO_DE_TARIFAS_CUSTAS_12(DEBITO_DE_TARIFAS_CUSTAS, "12", "Tarifa de registro"),
    DEBITO_DE_TARIFAS_CUSTAS_13(DEBITO_DE_TARIFAS_CUSTAS, "13", "Tarifa título pago no Bradesco"),
    DEBITO_DE_TARIFAS_CUSTAS_14(DEBITO_DE_TARIFAS_CUSTAS, "14", "Tarifa título pago compensação"),
    DEBITO_DE_TARIFAS_CUSTAS_15(DEBITO_DE_TARIFAS_CUSTAS, "15", "Tarifa título baixado não pago"),
    DEBITO_DE_TARIFAS_CUSTAS_16(DEBITO_DE_TARIFAS_CUSTAS, "16", "Tarifa alteração de vencimento"),
    DEBITO_DE_TARIFAS_CUSTAS_17(DEBITO_DE_TARIFAS_CUSTAS, "17", "Tarifa concessão abatimento"),
    DEBITO_DE_TARIFAS_CUSTAS_18(DEBITO_DE_TARIFAS_CUSTAS, "18", "Tarifa cancelamento de abatimento"),
    DEBITO_DE_TARIFAS_CUSTAS_19(DEBITO_DE_TARIFAS_CUSTAS, "19", "Tarifa concessão desconto"),
    DEBITO_DE_TARIFAS_CUSTAS_20(DEBITO_DE_TARIFAS_CUSTAS, "20", "Tarifa cancelamento desconto"),
    DEBITO_DE_TARIFAS_CUSTAS_21(DEBITO_DE_TARIFAS_CUSTAS, "21", "Tarifa título pago cics"),
    DEBITO_DE_TARIFAS_CUSTAS_22(DEBITO_DE_TARIFAS_CUSTAS, "22", "Tarifa título pago Internet"),
    DEBITO_DE_TARIFAS_CUSTAS_23(DEBITO_DE_TARIFAS_CUSTAS, "23", "Tarifa título pago term. gerencial serviços"),
    DEBITO_DE_TARIFAS_CUSTAS_24(DEBITO_DE_TARIFAS_CUSTAS, "24", "Tarifa título pago Pág-Contas"),
    DEBITO_DE_TARIFAS_CUSTAS_25(DEBITO_DE_TARIFAS_CUSTAS, "25", "Tarifa título pago Fone Fácil"),
    DEBITO_DE_TARIFAS_CUSTAS_26(DEBITO_DE_TARIFAS_CUSTAS, "26", "Tarifa título Déb. Postagem"),
    DEBITO_DE_TARIFAS_CUSTAS_27(DEBITO_DE_TARIFAS_CUSTAS, "27", "Tarifa impressão de títulos pendentes"),
    DEBITO_DE_TARIFAS_CUSTAS_28(DEBITO_DE_TARIFAS_CUSTAS, "28", "Tarifa título pago BDN"),
    DEBITO_DE_TARIFAS_CUSTAS_29(DEBITO_DE_TARIFAS_CUSTAS, "29", "Tarifa título pago Term. Multi Função"),
    DEBITO_DE_TARIFAS_CUSTAS_30(DEBITO_DE_TARIFAS_CUSTAS, "30", "Impressão de títulos baixados"),
    DEBITO_DE_TARIFAS_CUSTAS_31(DEBITO_DE_TARIFAS_CUSTAS, "31", "Impressão de títulos pagos"),
    DEBITO_DE_TARIFAS_CUSTAS_32(DEBITO_DE_TARIFAS_CUSTAS, "32", "Tarifa título pago Pagfor"),
    DEBITO_DE_TARIFAS_CUSTAS_33(DEBITO_DE_TARIFAS_CUSTAS, "33", "Tarifa reg/pgto– guichê caixa"),
    DEBITO_DE_TARIFAS_CUSTAS_34(DEBITO_DE_TARIFAS_CUSTAS, "34", "Tarifa título pago retaguarda"),
    DEBITO_DE_TARIFAS_CUSTAS_35(DEBITO_DE_TARIFAS_CUSTAS, "35", "Tarifa título pago Subcentro"),
    DEBITO_DE_TARIFAS_CUSTAS_36(DEBITO_DE_TARIFAS_CUSTAS, "36", "Tarifa título pago Cartão de Crédito"),
    DEBITO_DE_TARIFAS_CUSTAS_37(DEBITO_DE_TARIFAS_CUSTAS, "37", "Tarifa título pago Comp Eletrônica"),
    DEBITO_DE_TARIFAS_CUSTAS_38(DEBITO_DE_TARIFAS_CUSTAS, "38", "Tarifa título Baix. Pg. Cartório"),
    DEBITO_DE_TARIFAS_CUSTAS_39(DEBITO_DE_TARIFAS_CUSTAS, "39", "Tarifa título baixado acerto BCO"),
    DEBITO_DE_TARIFAS_CUSTAS_40(DEBITO_DE_TARIFAS_CUSTAS, "40", "Baixa registro em duplicidade"),
    /**
     * Codes in this group are mostly consecutive from "12" upward, but entries before it skip
     * "07", "09", "10" and "11"; those return null for this parent.
     */
    DEBITO_DE_TARIFAS_CUSTAS_41(DEBITO_DE_TARIFAS_CUSTAS, "41", "Tarifa título baixado decurso prazo"),
    DEBITO_DE_TARIFAS_CUSTAS_42(DEBITO_DE_TARIFAS_CUSTAS, "42", "Tarifa título baixado Judicialmente"),
    DEBITO_DE_TARIFAS_CUSTAS_43(DEBITO_DE_TARIFAS_CUSTAS, "43", "Tarifa título baixado via remessa"),
    DEBITO_DE_TARIFAS_CUSTAS_44(DEBITO_DE_TARIFAS_CUSTAS, "44", "Tarifa título baixado rastreamento"),
    DEBITO_DE_TARIFAS_CUSTAS_45(DEBITO_DE_TARIFAS_CUSTAS, "45", "Tarifa título baixado conf. Pedido"),
    DEBITO_DE_TARIFAS_CUSTAS_46(DEBITO_DE_TARIFAS_CUSTAS, "46", "Tarifa título baixado protestado"),
    DEBITO_DE_TARIFAS_CUSTAS_47(DEBITO_DE_TARIFAS_CUSTAS, "47", "Tarifa título baixado p/ devolução"),
    DEBITO_DE_TARIFAS_CUSTAS_48(DEBITO_DE_TARIFAS_CUSTAS, "48", "Tarifa título baixado franco pagto"),
    DEBITO_DE_TARIFAS_CUSTAS_49(DEBITO_DE_TARIFAS_CUSTAS, "49", "Tarifa título baixado SUST/RET/CARTÓRIO"),
    DEBITO_DE_TARIFAS_CUSTAS_50(DEBITO_DE_TARIFAS_CUSTAS, "50", "Tarifa título baixado SUS/SEM/REM/CARTÓRIO"),
    DEBITO_DE_TARIFAS_CUSTAS_51(DEBITO_DE_TARIFAS_CUSTAS, "51", "Tarifa título transferido desconto"),
    DEBITO_DE_TARIFAS_CUSTAS_52(DEBITO_DE_TARIFAS_CUSTAS, "52", "Cobrado baixa manual"),
    DEBITO_DE_TARIFAS_CUSTAS_53(DEBITO_DE_TARIFAS_CUSTAS, "53", "Baixa por acerto cliente"),
    DEBITO_DE_TARIFAS_CUSTAS_54(DEBITO_DE_TARIFAS_CUSTAS, "54", "Tarifa baixa por contabilidade"),
    DEBITO_DE_TARIFAS_CUSTAS_55(DEBITO_DE_TARIFAS_CUSTAS, "55", "Tr. tentativa cons deb aut"),
    DEBITO_DE_TARIFAS_CUSTAS_56(DEBITO_DE_TARIFAS_CUSTAS, "56", "Tr. credito online"),
    DEBITO_DE_TARIFAS_CUSTAS_57(DEBITO_DE_TARIFAS_CUSTAS, "57", "Tarifa reg/pagto Bradesco Expresso"),
    DEBITO_DE_TARIFAS_CUSTAS_58(DEBITO_DE_TARIFAS_CUSTAS, "58", "Tarifa emissão Papeleta"),
    DEBITO_DE_TARIFAS_CUSTAS_59(DEBITO_DE_TARIFAS_CUSTAS, "59", "Tarifa fornec papeleta semi preenchida"),
    DEBITO_DE_TARIFAS_CUSTAS_60(DEBITO_DE_TARIFAS_CUSTAS, "60", "Acondicionador de papeletas (RPB)S"),
    DEBITO_DE_TARIFAS_CUSTAS_61(DEBITO_DE_TARIFAS_CUSTAS, "61", "Acond. De papelatas (RPB)s PERSONAL"),
    DEBITO_DE_TARIFAS_CUSTAS_62(DEBITO_DE_TARIFAS_CUSTAS, "62", "Papeleta formulário branco"),
    DEBITO_DE_TARIFAS_CUSTAS_63(DEBITO_DE_TARIFAS_CUSTAS, "63", "Formulário A4 serrilhado"),
    DEBITO_DE_TARIFAS_CUSTAS_64(DEBITO_DE_TARIFAS_CUSTAS, "64", "Fornecimento de softwares transmiss"),
    DEBITO_DE_TARIFAS_CUSTAS_65(DEBITO_DE_TARIFAS_CUSTAS, "65", "Fornecimento de softwares consulta"),
    DEBITO_DE_TARIFAS_CUSTAS_66(DEBITO_DE_TARIFAS_CUSTAS, "66", "Fornecimento Micro Completo"),
    DEBITO_DE_TARIFAS_CUSTAS_67(DEBITO_DE_TARIFAS_CUSTAS, "67", "Fornecimento MODEN"),
    DEBITO_DE_TARIFAS_CUSTAS_68(DEBITO_DE_TARIFAS_CUSTAS, "68", "Fornecimento de máquina FAX"),
    DEBITO_DE_TARIFAS_CUSTAS_69(DEBITO_DE_TARIFAS_CUSTAS, "69", "Fornecimento de máquinas óticas"),
    DEBITO_DE_TARIFAS_CUSTAS_70(DEBITO_DE_TARIFAS_CUSTAS, "70", "Fornecimento de Impressoras"),
    DEBITO_DE_TARIFAS_CUSTAS_71(DEBITO_DE_TARIFAS_CUSTAS, "71", "Reativação de título"),
    DEBITO_DE_TARIFAS_CUSTAS_72(DEBITO_DE_TARIFAS_CUSTAS, "72", "Alteração de produto negociado"),
    DEBITO_DE_TARIFAS_CUSTAS_73(DEBITO_DE_TARIFAS_CUSTAS, "73", "Tarifa emissão de contra recibo"),
    DEBITO_DE_TARIFAS_CUSTAS_74(DEBITO_DE_TARIFAS_CUSTAS, "74", "Tarifa emissão 2ª via papeleta"),
    DEBITO_DE_TARIFAS_CUSTAS_75(DEBITO_DE_TARIFAS_CUSTAS, "75", "Tarifa regravação arquivo retorno"),
    DEBITO_DE_TARIFAS_CUSTAS_76(DEBITO_DE_TARIFAS_CUSTAS, "76", "Arq. Títulos a vencer mensal"),
    DEBITO_DE_TARIFAS_CUSTAS_77(DEBITO_DE_TARIFAS_CUSTAS, "77", "Listagem auxiliar de crédito"),
    DEBITO_DE_TARIFAS_CUSTAS_78(DEBITO_DE_TARIFAS_CUSTAS, "78", "Tarifa cadastro cartela instrução permanente"),
    DEBITO_DE_TARIFAS_CUSTAS_79(DEBITO_DE_TARIFAS_CUSTAS, "79", "Canalização de Crédito"),
    DEBITO_DE_TARIFAS_CUSTAS_80(DEBITO_DE_TARIFAS_CUSTAS, "80", "Cadastro de Mensagem Fixa"),
    DEBITO_DE_TARIFAS_CUSTAS_81(DEBITO_DE_TARIFAS_CUSTAS, "81", "Tarifa reapresentação automática título"),
    DEBITO_DE_TARIFAS_CUSTAS_82(DEBITO_DE_TARIFAS_CUSTAS, "82", "Tarifa registro título déb. Automático"),
    DEBITO_DE_TARIFAS_CUSTAS_83(DEBITO_DE_TARIFAS_CUSTAS, "83", "Tarifa Rateio de Crédito"),
    DEBITO_DE_TARIFAS_CUSTAS_84(DEBITO_DE_TARIFAS_CUSTAS, "84", "Emissão papeleta sem valor"),
    /**
     * "85" is a regular constant even though its text says the code is unused;
     * findByCodigo(DEBITO_DE_TARIFAS_CUSTAS, "85") returns it like any other.
     */
    DEBITO_DE_TARIFAS_CUSTAS_85(DEBITO_DE_TARIFAS_CUSTAS, "85", "Sem uso"),
    DEBITO_DE_TARIFAS_CUSTAS_86(DEBITO_DE_TARIFAS_CUSTAS, "86", "Cadastro de reembolso de diferença"),
    DEBITO_DE_TARIFAS_CUSTAS_87(DEBITO_DE_TARIFAS_CUSTAS, "87", "Relatório fluxo de pagto"),
    DEBITO_DE_TARIFAS_CUSTAS_88(DEBITO_DE_TARIFAS_CUSTAS, "88", "Emissão Extrato mov. Carteira"),
    DEBITO_DE_TARIFAS_CUSTAS_89(DEBITO_DE_TARIFAS_CUSTAS, "89", "Mensagem campo local de pagto"),
    DEBITO_DE_TARIFAS_CUSTAS_90(DEBITO_DE_TARIFAS_CUSTAS, "90", "Cadastro Concessionária serv. Publ."),
    DEBITO_DE_TARIFAS_CUSTAS_91(DEBITO_DE_TARIFAS_CUSTAS, "91", "Classif. Extrato Conta Corrente"),
    DEBITO_DE_TARIFAS_CUSTAS_92(DEBITO_DE_TARIFAS_CUSTAS, "92", "Contabilidade especial"),
    DEBITO_DE_TARIFAS_CUSTAS_93(DEBITO_DE_TARIFAS_CUSTAS, "93", "Realimentação pagto"),
    DEBITO_DE_TARIFAS_CUSTAS_94(DEBITO_DE_TARIFAS_CUSTAS, "94", "Repasse de Créditos"),
    DEBITO_DE_TARIFAS_CUSTAS_95(DEBITO_DE_TARIFAS_CUSTAS, "95", "Tarifa reg. Pagto outras mídias"),
    DEBITO_DE_TARIFAS_CUSTAS_96(DEBITO_DE_TARIFAS_CUSTAS, "96", "Tarifa Reg/Pagto – Net Empresa"),
    DEBITO_DE_TARIFAS_CUSTAS_97(DEBITO_DE_TARIFAS_CUSTAS, "97", "Tarifa título pago vencido"),
    DEBITO_DE_TARIFAS_CUSTAS_98(DEBITO_DE_TARIFAS_CUSTAS, "98", "TR Tít. Baixado por decurso prazo"),
    DEBITO_DE_TARIFAS_CUSTAS_99(DEBITO_DE_TARIFAS_CUSTAS, "99", "Arquivo Retorno Antecipado"),
    /**
     * From "100" on, codes have three characters; matching uses String.equals, so the caller must
     * pass "100" exactly. A two-character slice "10" would not match here and returns null, since
     * this group has no "10", and a padded "0100" also fails.
     */
    DEBITO_DE_TARIFAS_CUSTAS_100(DEBITO_DE_TARIFAS_CUSTAS, "100", "Arq retorno Hora/Hora"),
    DEBITO_DE_TARIFAS_CUSTAS_101(DEBITO_DE_TARIFAS_CUSTAS, "101", "TR. Agendamento Déb Aut"),
    DEBITO_DE_TARIFAS_CUSTAS_102(DEBITO_DE_TARIFAS_CUSTAS, "102", "TR. Agendamento rat. Crédito"),
    /**
     * "103", "104" and "106" have no constant, so those codes return null for this parent.
     */
    DEBITO_DE_TARIFAS_CUSTAS_105(DEBITO_DE_TARIFAS_CUSTAS, "105", "TR Emissão aviso rateio"),
    DEBITO_DE_TARIFAS_CUSTAS_107(DEBITO_DE_TARIFAS_CUSTAS, "107", "Extrato de protesto"),
    
    //
    // OCORRENCIAS DO PAGADOR
    //
    MOTIVO_OCORRENCIAS_DO_PAGADOR_78(OCORRENCIAS_DO_PAGADOR, "78", "Pagador alega que faturamento e indevido"),
    /**
     * OCORRENCIAS_DO_PAGADOR holds only "78" and "95"; any other code with this parent yields
     * null.
     */
    MOTIVO_OCORRENCIAS_DO_PAGADOR_95(OCORRENCIAS_DO_PAGADOR, "95", "Pagador aceita/reconhece o faturamento"),

    //
    // ALTERACAO DE OUTROS DADOS REJEITADOS
    //
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_00(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "00", "Ocorrência Aceita"),
    /**
     * Unlike ENTRADA_REJEITADA, this group does define "01", so
     * findByCodigo(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "01") resolves.
     */
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_01(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "01", "Código do Banco inválido"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_04(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "04", "Código de ocorrência não permitido para a carteira"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_05(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "05", "Código da ocorrência não numérico"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_08(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "08", "Nosso número inválido"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_15(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "15", "Característica da cobrança incompatível"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_16(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "16", "Data de vencimento inválido"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_17(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "17", "Data de vencimento anterior a data de emissão"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_18(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "18", "Vencimento fora do prazo de operação"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_20(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "20", "Valor Título Inválido"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_21(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "21", "Espécie Título Inválida"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_22(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "22", "Espécie não Permitida para a Carteira"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_23(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "23", "Tipo Pagamento não Contratado"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_24(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "24", "Data de emissão Inválida"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_26(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "26", "Código de juros de mora inválido"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_27(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "27", "Valor/taxa de juros de mora inválido"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_28(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "28", "Código de desconto inválido"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_29(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "29", "Valor do desconto maior/igual ao valor do Título"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_30(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "30", "Desconto a conceder não confere"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_31(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "31", "Concessão de desconto já existente ( Desconto anterior )"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_32(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "32", "Valor do IOF inválido"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_33(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "33", "Valor do abatimento inválido"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_34(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "34", "Valor do abatimento maior/igual ao valor do Título"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_36(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "36", "Concessão Abatimento"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_38(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "38", "Prazo para protesto/ Negativação inválido"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_39(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "39", "Pedido para protesto/ Negativação não permitido para o título"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_40(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "40", "Título com ordem/pedido de protesto/Negativação emitido"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_42(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "42", "Código para baixa/devolução inválido"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_43(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "43", "Prazo para Baixa/Devolução Inválido"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_46(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "46", "Tipo/número de inscrição do pagador inválidos"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_48(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "48", "Cep Inválido"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_53(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "53", "Tipo/Número de inscrição do pagador/avalista inválidos"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_54(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "54", "Pagadorr/avalista não informado"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_57(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "57", "Código da multa inválido"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_58(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "58", "Data da multa inválida"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_60(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "60", "Movimento para Título não cadastrado"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_79(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "79", "Data de Juros de mora Inválida"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_80(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "80", "Data do desconto inválida"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_85(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "85", "Título com Pagamento Vinculado."),
    /**
     * "88" and "91" also exist under DEBITO_DE_TARIFAS_CUSTAS with unrelated fee meanings; the
     * parent decides which text the caller gets.
     */
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_88(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "88", "E-mail Pagador não lido no prazo 5 dias"),
    MOTIVO_ALTERACAO_DE_OUTROS_DADOS_REJEITADOS_91(ALTERACAO_DE_OUTROS_DADOS_REJEITADOS, "91", "E-mail pagador não recebido"),

    //
    // INSTRUCAO REJEITADA
    //
    MOTIVO_INSTRUCAO_REJEITADA_00(INSTRUCAO_REJEITADA, "00", "Ocorrência aceita"),
    /**
     * INSTRUCAO_REJEITADA defines both "01" and "02", whereas ENTRADA_REJEITADA has only "02" and
     * ALTERACAO_DE_OUTROS_DADOS_REJEITADOS only "01".
     */
    MOTIVO_INSTRUCAO_REJEITADA_01(INSTRUCAO_REJEITADA, "01", "Código do Banco inválido"),
    MOTIVO_INSTRUCAO_REJEITADA_02(INSTRUCAO_REJEITADA, "02", "Código do registro detalhe inválido"),
    MOTIVO_INSTRUCAO_REJEITADA_04(INSTRUCAO_REJEITADA, "04", "Código de ocorrência não permitido para a carteira"),
    MOTIVO_INSTRUCAO_REJEITADA_05(INSTRUCAO_REJEITADA, "05", "Código de ocorrência não numérico"),
    MOTIVO_INSTRUCAO_REJEITADA_06(INSTRUCAO_REJEITADA, "06", "Espécie BDP, não Aceita Pagamento Parcial"),
    MOTIVO_INSTRUCAO_REJEITADA_07(INSTRUCAO_REJEITADA, "07", "Agência/Conta/dígito inválidos"),
    MOTIVO_INSTRUCAO_REJEITADA_08(INSTRUCAO_REJEITADA, "08", "Nosso número inválido"),
    MOTIVO_INSTRUCAO_REJEITADA_10(INSTRUCAO_REJEITADA, "10", "Carteira inválida"),
    MOTIVO_INSTRUCAO_REJEITADA_15(INSTRUCAO_REJEITADA, "15", "Características da cobrança incompatíveis"),
    MOTIVO_INSTRUCAO_REJEITADA_16(INSTRUCAO_REJEITADA, "16", "Data de vencimento inválida"),
    MOTIVO_INSTRUCAO_REJEITADA_17(INSTRUCAO_REJEITADA, "17", "Data de vencimento anterior a data de emissão"),
    MOTIVO_INSTRUCAO_REJEITADA_18(INSTRUCAO_REJEITADA, "18", "Vencimento fora do prazo de operação"),
    MOTIVO_INSTRUCAO_REJEITADA_20(INSTRUCAO_REJEITADA, "20", "Valor do título inválido"),
    MOTIVO_INSTRUCAO_REJEITADA_21(INSTRUCAO_REJEITADA, "21", "Espécie do Título inválida"),
    MOTIVO_INSTRUCAO_REJEITADA_22(INSTRUCAO_REJEITADA, "22", "Espécie não permitida para a carteira"),
    MOTIVO_INSTRUCAO_REJEITADA_23(INSTRUCAO_REJEITADA, "23", "Tipo Pagamento não Contratado"),
    MOTIVO_INSTRUCAO_REJEITADA_24(INSTRUCAO_REJEITADA, "24", "Data de emissão inválida"),
    MOTIVO_INSTRUCAO_REJEITADA_26(INSTRUCAO_REJEITADA, "26", "Código Juros Mora Inválido"),
    MOTIVO_INSTRUCAO_REJEITADA_27(INSTRUCAO_REJEITADA, "27", "Valor/Taxa Juros Mira Inválido"),
    MOTIVO_INSTRUCAO_REJEITADA_28(INSTRUCAO_REJEITADA, "28", "Código de desconto via Telebradesco inválido"),
    MOTIVO_INSTRUCAO_REJEITADA_29(INSTRUCAO_REJEITADA, "29", "Valor do desconto maior/igual ao valor do Título"),
    MOTIVO_INSTRUCAO_REJEITADA_30(INSTRUCAO_REJEITADA, "30", "Desconto a conceder não confere"),
    MOTIVO_INSTRUCAO_REJEITADA_31(INSTRUCAO_REJEITADA, "31", "Concessão de desconto - Já existe desconto anterior"),
    MOTIVO_INSTRUCAO_REJEITADA_33(INSTRUCAO_REJEITADA, "33", "Valor do abatimento inválido"),
    MOTIVO_INSTRUCAO_REJEITADA_34(INSTRUCAO_REJEITADA, "34", "Valor do abatimento maior/igual ao valor do Título"),
    MOTIVO_INSTRUCAO_REJEITADA_36(INSTRUCAO_REJEITADA, "36", "Concessão abatimento - Já existe abatimento anterior"),
    MOTIVO_INSTRUCAO_REJEITADA_38(INSTRUCAO_REJEITADA, "38", "Prazo para protesto/ Negativação inválido"),
    MOTIVO_INSTRUCAO_REJEITADA_39(INSTRUCAO_REJEITADA, "39", "Pedido para protesto/ Negativação não permitido para o título"),
    MOTIVO_INSTRUCAO_REJEITADA_40(INSTRUCAO_REJEITADA, "40", "Título com ordem/pedido de protesto/Negativação emitido"),
    MOTIVO_INSTRUCAO_REJEITADA_41(INSTRUCAO_REJEITADA, "41", "Pedido de sustação/excl p/ Título sem instrução de protesto/Negativação"),
    MOTIVO_INSTRUCAO_REJEITADA_42(INSTRUCAO_REJEITADA, "42", "Código para baixa/devolução inválido"),
    MOTIVO_INSTRUCAO_REJEITADA_45(INSTRUCAO_REJEITADA, "45", "Nome do Pagador não informado"),
    MOTIVO_INSTRUCAO_REJEITADA_46(INSTRUCAO_REJEITADA, "46", "Tipo/número de inscrição do Pagador inválidos"),
    MOTIVO_INSTRUCAO_REJEITADA_47(INSTRUCAO_REJEITADA, "47", "Endereço do Pagador não informado"),
    MOTIVO_INSTRUCAO_REJEITADA_48(INSTRUCAO_REJEITADA, "48", "CEP Inválido"),
    MOTIVO_INSTRUCAO_REJEITADA_50(INSTRUCAO_REJEITADA, "50", "CEP referente a um Banco correspondente"),
    MOTIVO_INSTRUCAO_REJEITADA_53(INSTRUCAO_REJEITADA, "53", "Tipo de inscrição do pagador avalista inválidos"),
    MOTIVO_INSTRUCAO_REJEITADA_60(INSTRUCAO_REJEITADA, "60", "Movimento para Título não cadastrado"),
    MOTIVO_INSTRUCAO_REJEITADA_65(INSTRUCAO_REJEITADA, "65", "Limite Excedido"),
    MOTIVO_INSTRUCAO_REJEITADA_66(INSTRUCAO_REJEITADA, "66", "Número Autorização Inexistente"),
    MOTIVO_INSTRUCAO_REJEITADA_85(INSTRUCAO_REJEITADA, "85", "Título com pagamento vinculado"),
    MOTIVO_INSTRUCAO_REJEITADA_86(INSTRUCAO_REJEITADA, "86", "Seu número inválido"),
    MOTIVO_INSTRUCAO_REJEITADA_94(INSTRUCAO_REJEITADA, "94", "Título Penhorado – Instrução Não Liberada pela Agência"),
    MOTIVO_INSTRUCAO_REJEITADA_97(INSTRUCAO_REJEITADA, "97", "Instrução não permitida título negativado"),
    MOTIVO_INSTRUCAO_REJEITADA_98(INSTRUCAO_REJEITADA, "98", "Inclusão Bloqueada face a determinação Judicial"),
    /**
     * Last INSTRUCAO_REJEITADA entry; "99" also exists under DEBITO_DE_TARIFAS_CUSTAS, again told
     * apart only by parent.
     */
    MOTIVO_INSTRUCAO_REJEITADA_99(INSTRUCAO_REJEITADA, "99", "Telefone beneficiário não informado / inconsistente"),

    //
    // DESAGENDAMENTO DO DEBITO AUTOMATICO
    //
    MOTIVO_DESAGENDAMENTO_DO_DEBITO_AUTOMATICO_81(DESAGENDAMENTO_DO_DEBITO_AUTOMATICO, "81", "Tentativas esgotadas, baixado"),
    /**
     * DESAGENDAMENTO_DO_DEBITO_AUTOMATICO uses "81" to "84", codes that DEBITO_DE_TARIFAS_CUSTAS
     * also defines; findByCodigo(DESAGENDAMENTO_DO_DEBITO_AUTOMATICO, "81") walks past
     * DEBITO_DE_TARIFAS_CUSTAS_81 on the parent test and returns this constant.
     */
    MOTIVO_DESAGENDAMENTO_DO_DEBITO_AUTOMATICO_82(DESAGENDAMENTO_DO_DEBITO_AUTOMATICO, "82", "Tentativas esgotadas, pendente"),
    MOTIVO_DESAGENDAMENTO_DO_DEBITO_AUTOMATICO_83(DESAGENDAMENTO_DO_DEBITO_AUTOMATICO, "83", "Cancelado pelo Pagador e Mantido Pendente, conforme negociação"),
    MOTIVO_DESAGENDAMENTO_DO_DEBITO_AUTOMATICO_84(DESAGENDAMENTO_DO_DEBITO_AUTOMATICO, "84", "Cancelado pelo pagador e baixado, conforme negociação"),

    //
    // CONFIRMACAO PEDIDO ALTERACAO OUTROS DADOS
    //
    CONFIRMACAO_PEDIDO_ALTERACAO_OUTROS_DADOS_00(CONFIRMACAO_PEDIDO_ALTERACAO_OUTROS_DADOS, "00", "Ocorrência Aceita"),
    
    //
    // ENTRADA DO TITULO EM CARTORIO
    //
    ENTRADA_DO_TITULO_EM_CARTORIO_00(ENTRADA_DO_TITULO_EM_CARTORIO, "00", "Entrada do título em cartório"),
    
    //
    // CONFIRMACAO RECEB INST DE PROTESTO
    //
    CONFIRMACAO_RECEB_INST_DE_PROTESTO_00(CONFIRMACAO_RECEB_INST_DE_PROTESTO, "00", ""),
    
    //
    // CONFIRMACAO DO RECEBIMENTO DA INSTRUCAO DE SUSTACAO DE PROTESTO
    //
    CONFIRMACAO_RECEBIMENTO_INSTRUCAO_SUSTACAO_DE_PROTESTO_00(CONFIRMACAO_RECEBIMENTO_INSTRUCAO_SUSTACAO_DE_PROTESTO, "00", ""),

    //
    // VENCIMENTO ALTERADO
    //
    VENCIMENTO_ALTERADO_00(VENCIMENTO_ALTERADO, "00", "");

    /**
     * Parent movement of this reason; typed as the concrete parent enum, so getCodigoPai exposes
     * it directly and getSituacaoBoleto dereferences it on every call.
     */
    private CodigoMovimentacaoRetornoBradescoCNAB400Enum codigoPai;
    /**
     * Kept as a String rather than a number so leading zeros and width are preserved: "07" stays
     * "07" and "100" stays "100", which is what findByCodigo compares with equals.
     */
    private String codigo;
    /**
     * Human-readable text returned by getDescricao; it plays no part in lookup.
     */
    private String descricao;

    /**
     * Enum constructors are implicitly private and run once per constant during class
     * initialisation; values are stored as given, with no trimming or validation of the code
     * string.
     */
    private CodigoMotivoRetornoBradescoCNAB400Enum(CodigoMovimentacaoRetornoBradescoCNAB400Enum codigoPai, String codigo, String descricao) {
        this.codigoPai = codigoPai;
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public String getCodigo() {
        // Returns the stored code unchanged, for example "07" for MOTIVO_ENTRADA_REJEITADA_07,
        // never "7".
        return this.codigo;
    }

    /**
     * Lets a caller holding a reason go back to its movement, for example to group reasons by
     * parent.
     */
    public CodigoMovimentacaoRetornoBradescoCNAB400Enum getCodigoPai() {
        return this.codigoPai;
    }
    
    @Override
    public String getDescricao() {
        // Returns the stored description exactly as declared in the constant list.
        return this.descricao;
    }
    
    /* (não-Javadoc)
     * @see br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoEnum#getSituacaoBoleto()
     */
    @Override
    public SituacaoBoletoEnum getSituacaoBoleto() {
        // Delegates to the parent, so a reason carries no situation of its own; for
        // MOTIVO_LIQUIDACAO_NORMAL_15 the result is whatever LIQUIDACAO_NORMAL.getSituacaoBoleto()
        // returns.
        return this.codigoPai.getSituacaoBoleto();
    }
    
    /**
     * Obtem {@link CodigoMotivoRetornoBradescoCNAB400Enum} a partir do código e o seu pai.
     *
     * @param codigoPai {@link CodigoMovimentacaoRetornoEnum}
     * @param codigo Código do motivo
     * @return {@link CodigoMotivoRetornoBradescoCNAB400Enum}, ou null se não encontrado
     */
    public static CodigoMotivoRetornoBradescoCNAB400Enum findByCodigo(CodigoMovimentacaoRetornoEnum codigoPai, String codigo) {
        // values() returns a fresh copy of the constants array on each call, and the scan is
        // linear over every constant in declaration order; there is no index map, so each lookup
        // costs a full pass in the worst case.
        for (CodigoMotivoRetornoBradescoCNAB400Enum codigoEnum : CodigoMotivoRetornoBradescoCNAB400Enum.values()) {
            // Parent is tested before the code; enum equals is identity, so only a constant of the
            // parent enum passed in can match. A null parent or a null code makes the respective
            // equals return false for every constant, and the method ends by returning null.
            if (codigoEnum.getCodigoPai().equals(codigoPai) && codigoEnum.getCodigo().equals(codigo)) {
                // Returns the first constant in declaration order whose parent and code both
                // match.
                return codigoEnum;
            }
        }

        // No match yields null rather than an exception, so callers must check before calling
        // getDescricao or getSituacaoBoleto on the result.
        return null;
    }
}
