/*
 * Maps bloqueto distribution options to one-character codes. CLIENTE_DISTRIBUI_CAIXA carries "0"
 * but is declared last, so the ordinal and the code do not follow each other.
 */
package br.com.velvonor.remessaRetorno.common.enums;

public enum DistribuicaoBloquetoEnum {

    BANCO_DISTRIBUI("1"),
    CLIENTE_DISTRIBUI("2"),
    BANCO_ENVIA_E_MAIL("3"),
    BANCO_ENVIA_SMS("4"),
    CLIENTE_DISTRIBUI_CAIXA("0");

    private String codigo;

    DistribuicaoBloquetoEnum(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() {
        return codigo;
    }

}
