/*
 * Maps bloqueto issuing options to one-character codes returned by getCodigo. No constant uses 6,
 * so the codes run 1 to 5, then 7 and 8.
 */
package br.com.velvonor.remessaRetorno.common.enums;

public enum EmissaoBloquetoEnum {

    BANCO_EMITE("1"),
    CLIENTE_EMITE("2"),
    BANCO_PRE_EMITE_E_CLIENTE_COMPLEMENTA("3"),
    BANCO_REEMITE("4"),
    BANCO_NAO_REEMITE("5"),
    BANCO_EMITENTE_ABERTA("7"),
    BANCO_EMITENTE_AUTO_ENVELOPAVEL("8");

    private String codigo;

    EmissaoBloquetoEnum(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() {
        return codigo;
    }

}
