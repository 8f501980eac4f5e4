/*
 * Lists the movement instruction codes a remittance line can carry, each a two-digit string, and
 * maps a code read back to its constant. The numbering has gaps, so not every two-digit value up
 * to "46" has a constant.
 */
package br.com.velvonor.remessaRetorno.common.enums;

public enum CodigoMovimentacaoRemessaEnum {
    ENTRADA_DE_TITULOS("01"),
    PEDIDO_DE_BAIXA("02"),
    PROTESTO_PARA_FINS_FALIMENTARES("03"),
    CONCESSAO_DE_ABATIMENTO("04"),
    CANCELAMENTO_DE_ABATIMENTO("05"),
    ALTERACAO_DE_VENCIMENTO("06"),
    CONCESSAO_DE_DESCONTO("07"),
    CANCELAMENTO_DE_DESCONTO("08"),
    PROTESTAR("09"),
    SUSTAR_PROTESTO_E_BAIXAR_TITULO("10"),
    SUSTAR_PROTESTO_E_MANTER_EM_CARTEIRA("11"),
    ALTERACAO_DE_JUROS_DE_MORA("12"),
    DISPENSAR_COBRANCA_DE_JUROS_DE_MORA("13"),
    ALTERACAO_DE_VALOR_PERCENTUAL_DE_MULTA("14"),
    DISPENSAR_COBRANCA_DE_MULTA("15"),
    ALTERACAO_DE_VALOR_DATA_DE_DESCONTO("16"),
    NAO_CONCEDER_DESCONTO("17"),
    ALTERACAO_DO_VALOR_DE_ABATIMENTO("18"),
    PRAZO_LIMITE_DE_RECEBIMENTO_ALTERAR("19"),
    PRAZO_LIMITE_DE_RECEBIMENTO_DISPENSAR("20"),
    ALTERAR_NUMERO_DO_TITULO_DADO_PELO_CEDENTE("21"),
    ALTERAR_NUMERO_CONTROLE_DO_PARTICIPANTE("22"),
    ALTERAR_DADOS_DO_SACADO("23"),
    ALTERAR_DADOS_DO_SACADOR_AVALISTA("24"),
    /**
     * Numbering jumps here from "24" to "30"; "32" and "36" to "39" are also absent, so from this
     * point ordinal() no longer tracks the code.
     */
    RECUSA_DA_ALEGACAO_DO_SACADO("30"),
    ALTERACAO_DE_OUTROS_DADOS("31"),
    ALTERACAO_DOS_DADOS_DO_RATEIO_DE_CREDITO("33"),
    PEDIDO_DE_CANCELAMENTO_DOS_DADOS_DO_RATEIO_DE_CREDITO("34"),
    PEDIDO_DE_DESAGENDAMENTO_DO_DEBITO_AUTOMATICO("35"),
    ALTERACAO_DE_CARTEIRA("40"),
    CANCELAR_PROTESTO("41"),
    ALTERACAO_DE_ESPECIE_DE_TITULO("42"),
    TRANSFERENCIA_DE_CARTEIRA_MODALIDADE_DE_COBRANCA("43"),
    ALTERACAO_DE_CONTRATO_DE_COBRANCA("44"),
    NEGATIVACAO_SEM_PROTESTO("45"),
    SOLICITACAO_DE_BAIXA_DE_TITULO_NEGATIVADO_SEM_PROTESTO("46");
    
    private String codigo;

    private CodigoMovimentacaoRemessaEnum(String codigo) {
        this.codigo = codigo;
    }
    
    public String getCodigo() {
        return codigo;
    }
    
    /**
     * Walks values() and returns the first constant whose code equals the argument exactly, so
     * "01" gives ENTRADA_DE_TITULOS while "1" gives null. Null, unpadded or unlisted codes such as
     * "25" return null instead of throwing, so callers must check the result before using it.
     */
    public static CodigoMovimentacaoRemessaEnum findByCodigo(String codigo){
        for(CodigoMovimentacaoRemessaEnum codigoEnum : values()){
            if (codigoEnum.getCodigo().equals(codigo)) {
                return codigoEnum;
            }
        }
        return null;
    }
}
