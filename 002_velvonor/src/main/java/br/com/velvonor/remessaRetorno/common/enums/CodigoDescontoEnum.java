/*
 * Lists discount codes "0" to "7" as strings. ISENTO here is "0", while the interest enum uses "3"
 * for its own ISENTO, so the codes don't carry over between them.
 */
package br.com.velvonor.remessaRetorno.common.enums;

public enum CodigoDescontoEnum {
    ISENTO("0"),
    VALOR_FIXO_ATE_A_DATA_INFORMADA("1"),
    PERCENTUAL_ATE_A_DATA_INFORMADA("2"),
    VALOR_POR_ANTECIPACAO_DIA_CORRIDO("3"),
    VALOR_POR_ANTECIPACFO_DIA_UTIL("4"),
    PERCENTUAL_SOBRE_O_VALOR_NOMINAL_DIA_CORRIDO("5"),
    PERCENTUAL_SOBRE_O_VALOR_NOMINAL_DIA_UTIL("6"),
    CANCELAMENTO_DE_DESCONTO("7");
    
    private String codigo;

    private CodigoDescontoEnum(String codigo) {
        this.codigo = codigo;
    }
    
    public String getCodigo() {
        return codigo;
    }
    
}
