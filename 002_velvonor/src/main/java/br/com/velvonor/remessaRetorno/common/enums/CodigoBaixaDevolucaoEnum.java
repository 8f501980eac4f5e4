/*
 * Lists the write-off and return instruction codes "1" to "3" as strings; it has no lookup from
 * code back to constant.
 */
package br.com.velvonor.remessaRetorno.common.enums;

public enum CodigoBaixaDevolucaoEnum {
    BAIXAR_DEVOLVER("1"),
    NAO_BAIXAR_NAO_DEVOLVER("2"),
    CANCELAR_PRAZO_PARA_BAIXA_DEVOLUCAO("3");
    
    private String codigo;

    private CodigoBaixaDevolucaoEnum(String codigo) {
        this.codigo = codigo;
    }
    
    public String getCodigo() {
        return codigo;
    }
    
}
