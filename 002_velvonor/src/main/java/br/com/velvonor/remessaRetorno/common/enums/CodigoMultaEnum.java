/*
 * Maps each fine type to a one-character code: "1" for VALOR_FIXO, "2" for PERCENTUAL.
 */
package br.com.velvonor.remessaRetorno.common.enums;

public enum CodigoMultaEnum {

    VALOR_FIXO("1"),
    PERCENTUAL("2");

    private String codigo;

    CodigoMultaEnum(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() {
        return codigo;
    }

}
