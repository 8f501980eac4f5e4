/*
 * Holds protest instruction options as one-character codes read through getCodigo. No constant
 * uses 6 or 7, so the declared codes run 1 to 5, then 8 and 9.
 */
package br.com.velvonor.remessaRetorno.common.enums;

public enum CodigoProtestoEnum {

    PROTESTAR_DIAS_CORRIDOS("1"),
    PROTESTAR_DIAS_UTEIS("2"),
    NAO_PROTESTAR("3"),
    PROTESTAR_FIM_FALIMENTAR_DIAS_UTEIS("4"),
    PROTESTAR_FIM_FALIMENTAR_DIAS_CORRIDOS("5"),
    NEGATIVACAO_SEM_PROTESTO("8"),
    CANCELAMENTO_PROTESTO_AUTOMATICO("9");

    private String codigo;

    CodigoProtestoEnum(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() {
        return codigo;
    }

}
