/*
 * Maps the two-digit movement codes of a CNAB 240 return file to a readable description and to the
 * boleto situation that each movement produces. Each constant holds its code, description and
 * SituacaoBoletoEnum. Callers turn the raw code read from a return line into a constant with
 * findByCodigo, then read getSituacaoBoleto through the CodigoMovimentacaoRetornoEnum interface to
 * decide the boleto's new state. The lookup compares strings exactly, so a code must arrive as two
 * zero-padded characters with no spaces: "06" matches, while "6" or " 06" resolve to null.
 */
package br.com.velvonor.remessaRetorno.common.enums;

public enum CodigoMovimentacaoRetornoCNAB240Enum implements CodigoMovimentacaoRetornoEnum {

    /**
     * Several codes share one situation, so the situation alone cannot recover the code. Codes 13,
     * 14, 15 and 50 map to BOLETO_REGISTRADO, not BOLETO_ALTERADO; code 25 is written off; code 17
     * counts as liquidated just as 06 does.
     */
    ENTRADA_CONFIRMADA("02", "Entrada Confirmada", SituacaoBoletoEnum.BOLETO_REGISTRADO),
    /**
     * Rejection codes 03, 26, 30, 37, 52 and 53 map to BOLETO_REJEITADO, whether a new entry, an
     * instruction, a data change, a notice or a DDA title was refused.
     */
    ENTRADA_REJEITADA("03", "Entrada Rejeitada", SituacaoBoletoEnum.BOLETO_REJEITADO),
    /**
     * Both carteira transfers, 04 on entry and 05 on baixa, yield BOLETO_ALTERADO. Only 09 and 25
     * yield BOLETO_BAIXADO.
     */
    TRANSFERENCIA_DE_CARTEIRA_ENTRADA("04", "Transferência de Carteira/Entrada", SituacaoBoletoEnum.BOLETO_ALTERADO),
    TRANSFERENCIA_DE_CARTEIRA_BAIXA("05", "Transferência de Carteira/Baixa", SituacaoBoletoEnum.BOLETO_ALTERADO),
    /**
     * BOLETO_LIQUIDADO comes from exactly four codes: 06, 17, 44 and 45. Code 44, a title paid
     * with a returned cheque, maps here as well, while 50 (cheque still pending) stays
     * BOLETO_REGISTRADO.
     */
    LIQUIDACAO("06", "Liquidação", SituacaoBoletoEnum.BOLETO_LIQUIDADO),
    CONFIRMACAO_DO_RECEBIMENTO_DA_INSTRUCAO_DE_DESCONTO("07", "Confirmação do Recebimento da Instrução de Desconto", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_DO_RECEBIMENTO_DO_CANCELAMENTO_DO_DESCONTO("08", "Confirmação do Recebimento do Cancelamento do Desconto", SituacaoBoletoEnum.BOLETO_ALTERADO),
    BAIXA("09", "Baixa", SituacaoBoletoEnum.BOLETO_BAIXADO),
    /**
     * The code list has gaps, for example 01, 10, 18, 21, 22, 31, 32, 61, 62 and 64 to 77. A
     * return line carrying one of these codes makes findByCodigo return null.
     */
    TITULOS_EM_CARTEIRA("11", "Títulos em Carteira", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_RECEBIMENTO_INSTRUCAO_DE_ABATIMENTO("12", "Confirmação Recebimento Instrução de Abatimento", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_RECEBIMENTO_INSTRUCAO_DE_CANCELAMENTO_ABATIMENTO("13", "Confirmação Recebimento Instrução de Cancelamento Abatimento", SituacaoBoletoEnum.BOLETO_REGISTRADO),
    CONFIRMACAO_RECEBIMENTO_INSTRUCAO_ALTERACAO_DE_VENCIMENTO("14", "Confirmação Recebimento Instrução Alteração de Vencimento", SituacaoBoletoEnum.BOLETO_REGISTRADO),
    FRANCO_DE_PAGAMENTO("15", "Franco de Pagamento", SituacaoBoletoEnum.BOLETO_REGISTRADO),
    ALTERACAO_MANUAL_DADOS_BB("16", "Alteração manual dos dados (Banco do Brasil)", SituacaoBoletoEnum.BOLETO_ALTERADO),
    LIQUIDACAO_APOS_BAIXA_OU_LIQUIDACAO_TITULO_NAO_REGISTRADO("17", "Liquidação após baixa ou liquidação Título não registrado", SituacaoBoletoEnum.BOLETO_LIQUIDADO),
    CONFIRMACAO_RECEBIMENTO_INSTRUCAO_DE_PROTESTO("19", "Confirmação Recebimento Instrução de Protesto", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_RECEBIMENTO_INSTRUCAO_DE_SUSTACAO_CANCELAMENTO_DE_PROTESTO("20", "Confirmação Recebimento Instrução de Sustação/Cancelamento de Protesto", SituacaoBoletoEnum.BOLETO_ALTERADO),
    REMESSA_A_CARTORIO_APONTE_EM_CARTORIO("23", "Remessa a Cartório (Aponte em Cartório)", SituacaoBoletoEnum.BOLETO_ALTERADO),
    RETIRADA_DE_CARTORIO_E_MANUTENCAO_EM_CARTEIRA("24", "Retirada de Cartório e Manutenção em Carteira", SituacaoBoletoEnum.BOLETO_ALTERADO),
    PROTESTADO_E_BAIXADO_BAIXA_POR_TER_SIDO_PROTESTADO("25", "Protestado e Baixado (Baixa por Ter Sido Protestado)", SituacaoBoletoEnum.BOLETO_BAIXADO),
    INSTRUCAO_REJEITADA("26", "Instrução Rejeitada", SituacaoBoletoEnum.BOLETO_REJEITADO),
    CONFIRMACAO_DO_PEDIDO_DE_ALTERACAO_DE_OUTROS_DADOS("27", "Confirmação do Pedido de Alteração de Outros Dados", SituacaoBoletoEnum.BOLETO_ALTERADO),
    DEBITO_DE_TARIFAS_CUSTAS("28", "Débito de Tarifas/Custas", SituacaoBoletoEnum.BOLETO_ALTERADO),
    OCORRENCIAS_DO_SACADO("29", "Ocorrências do Sacado", SituacaoBoletoEnum.BOLETO_ALTERADO),
    ALTERACAO_DE_DADOS_REJEITADA("30", "Alteração de Dados Rejeitada", SituacaoBoletoEnum.BOLETO_REJEITADO),
    CONFIRMACAO_DA_ALTERACAO_DOS_DADOS_DO_RATEIO_DE_CREDITO("33", "Confirmação da Alteração dos Dados do Rateio de Crédito", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_DO_CANCELAMENTO_DOS_DADOS_DO_RATEIO_DE_CREDITO("34", "Confirmação do Cancelamento dos Dados do Rateio de Crédito", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_DO_DESAGENDAMENTO_DO_DEBITO_AUTOMATICO("35", "Confirmação do Desagendamento do Débito Automático", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_DE_ENVIO_DE_E_MAIL_SMS("36", "Confirmação de Envio de Email/SMS", SituacaoBoletoEnum.BOLETO_ALTERADO),
    ENVIO_DE_E_MAIL_SMS_REJEITADO("37", "Confirmação de Envio de Email/SMS rejeitado", SituacaoBoletoEnum.BOLETO_REJEITADO),
    CONFIRMACAO_DE_ALTERACAO_DO_PRAZO_LIMITE_DE_RECEBIMENTO("38", "Confirmação de Alteração do Prazo Limite de Recebimento", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_DE_DISPENSA_DE_PRAZO_LIMITE_DE_RECEBIMENTO("39", "Confirmação de Dispensa de Prazo Limite de Recebimento", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_DA_ALTERACAO_DO_NUMERO_DO_TITULO_DADO_PELO_CEDENTE("40", "Confirmação da alteração do número do título dado pelo cedente", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_DA_ALTERACAO_DO_NUMERO_CONTROLE_DO_PARTICIPANTE("41", "Confirmação da alteração do número controle do Participante", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_DA_ALTERACAO_DOS_DADOS_DO_SACADO("42", "Confirmação da alteração dos dados do Sacado", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_DA_ALTERACAO_DOS_DADOS_DO_SACADOR_AVALISTA("43", "Confirmação da alteração dos dados do Sacador/Avalista", SituacaoBoletoEnum.BOLETO_ALTERADO),
    TITULO_PAGO_COM_CHEQUE_DEVOLVIDO("44", "Título pago com cheque devolvido", SituacaoBoletoEnum.BOLETO_LIQUIDADO),
    TITULO_PAGO_COM_CHEQUE_COMPENSADO("45", "Título pago com cheque compensado", SituacaoBoletoEnum.BOLETO_LIQUIDADO),
    INSTRUCAO_PARA_CANCELAR_PROTESTO_CONFIRMADA("46", "Instrução para Cancelar protesto confirmada", SituacaoBoletoEnum.BOLETO_ALTERADO),
    INSTRUCAO_PARA_PROTESTO_PARA_FINS_FALIMENTARES_CONFIRMADA("47", "Instrução para protesto para fins falimentares confirmada", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_DE_INSTRUCAO_DE_TRANSFERENCIA_DE_CARTEIRA_MODALIDADE_DE_COBRANCA("48", "Confirmação de Instrução de transferência de carteira/modalidade de cobrança", SituacaoBoletoEnum.BOLETO_ALTERADO),
    ALTERACAO_DE_CONTRATO_DE_COBRANCA("49", "Alteração de contrato de cobrança", SituacaoBoletoEnum.BOLETO_ALTERADO),
    TITULO_PAGO_COM_CHEQUE_PENDENTE_DE_LIQUIDACAO("50", "Título pago com cheque pendente de compensação", SituacaoBoletoEnum.BOLETO_REGISTRADO),
    /**
     * Code 51, a DDA title recognised by the payer, is the only DDA code that leaves the boleto
     * BOLETO_REGISTRADO. Codes 52 and 53 map to rejection.
     */
    TITULO_DDA_RECONHECIDO_PELO_SACADO("51", "Título DDA reconhecido pelo sacado", SituacaoBoletoEnum.BOLETO_REGISTRADO),
    TITULO_DDA_NAO_RECONHECIDO_PELO_SACADO("52", "Título DDA não reconhecido pelo sacado", SituacaoBoletoEnum.BOLETO_REJEITADO),
    TITULO_DDA_RECUSADO_PELA_CIP("53", "Título DDA recusado pela CIP", SituacaoBoletoEnum.BOLETO_REJEITADO),
    CONFIRMACAO_DA_INSTRUCAO_DE_BAIXA_DE_TITULO_NEGATIVADO_SEM_PROTESTO("54", "Confirmação da Instrução de Baixa de Título Negativado sem Protesto", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_DE_PEDIDO_DE_DISPENSA_DE_MULTA("55", "Confirmação de Pedido de Dispensa de Multa", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_DO_PEDIDO_DE_COBRANCA_DE_MULTA("56", "Confirmação do Pedido de Cobrança de Multa", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_DO_PEDIDO_DE_ALTERACAO_DE_COBRANCA_DE_JUROS("57", "Confirmação do Pedido de Alteração de Cobrança de Juros", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_DO_PEDIDO_DE_ALTERACAO_DO_VALOR_DATA_DE_DESCONTO("58", "Confirmação do Pedido de Alteração do Valor/Data de Desconto", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_DO_PEDIDO_DE_ALTERACAO_DO_CEDENTE_DO_TITULO("59", "Confirmação do Pedido de Alteração do Cedente do Título", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_DO_PEDIDO_DE_DISPENSA_DE_JUROS_DE_MORA("60", "Confirmação do Pedido de Dispensa de Juros de Mora", SituacaoBoletoEnum.BOLETO_ALTERADO),
    TITULO_SUSTADO_JUDICIALMENTE("63", "Titulo sustado judicialmente", SituacaoBoletoEnum.BOLETO_ALTERADO),
    /**
     * Every negativation code from 78 to 85 maps to BOLETO_ALTERADO, including the rejected entry
     * 81 and the rejected exclusion 83.
     */
    CONFIRMACAO_RECEBIMENTO_PEDIDO_NEGATIVACAO("78", "Confirmação de recebimento de pedido de negativação", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_RECEBIMENTO_PEDIDO_EXCLUSAO_NEGATIVACAO("79", "Confirmação de recebimento de pedido de exclusão de negativação", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_ENTRADA_NEGATIVACAO("80", "Confirmação de entrada de negativação", SituacaoBoletoEnum.BOLETO_ALTERADO),
    ENTRADA_NEGATIVACAO_REJEITADA("81", "Entrada de negativação rejeitada", SituacaoBoletoEnum.BOLETO_ALTERADO),
    CONFIRMACAO_EXCLUSAO_NEGATIVACAO("82", "Confirmação de exclusão de negativação", SituacaoBoletoEnum.BOLETO_ALTERADO),
    EXCLUSAO_NEGATIVACAO_REJEITADA("83", "Exclusão de negativação rejeitada", SituacaoBoletoEnum.BOLETO_ALTERADO),
    EXCLUSAO_NEGATIVACAO_OUTROS_MOTIVOS("84", "Exclusão de negativação por outros motivos", SituacaoBoletoEnum.BOLETO_ALTERADO),
    OCORRENCIA_INFORMACIONAL_OUTROS_MOTIVOS("85", "Ocorrência informacional por outros motivos", SituacaoBoletoEnum.BOLETO_ALTERADO);

    /**
     * The three fields are set once by the constructor and never reassigned anywhere in the enum,
     * so each constant's mapping is fixed once the class is loaded.
     */
    private String codigo;
    private String descricao;
    private SituacaoBoletoEnum situacaoBoleto;

    /**
     * An enum constructor is implicitly private. It runs once per constant when the class
     * initialises, in declaration order, receiving the three literals shown beside each constant.
     */
    CodigoMovimentacaoRetornoCNAB240Enum(String codigo, String descricao, SituacaoBoletoEnum situacaoBoleto) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.situacaoBoleto = situacaoBoleto;
    }

    /**
     * The getters implement the shared interface, so code typed against
     * CodigoMovimentacaoRetornoEnum can read code, text and situation without referring to this
     * enum.
     */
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
     * Scans values() in declaration order and returns the first constant whose code equals the
     * argument. Every code appears once, so the first match is the only match. Example: "17" skips
     * the fifteen earlier constants and returns
     * LIQUIDACAO_APOS_BAIXA_OU_LIQUIDACAO_TITULO_NAO_REGISTRADO. The result is typed as the
     * interface, so a caller needing enum methods must cast it.
     */
    public static CodigoMovimentacaoRetornoEnum findByCodigo(String codigo) {
        for (CodigoMovimentacaoRetornoCNAB240Enum codigoEnum : values()) {
            // The comparison calls equals on the constant's non-null code rather than on the
            // argument, so a null argument returns false here instead of throwing.
            if (codigoEnum.getCodigo().equals(codigo)) {
                return codigoEnum;
            }
        }

        // An unknown, null or malformed code matches no constant and returns null.
        return null;
    }

}
