/*
 * Maps interest-on-arrears types to their codes. The last constant carries "0", so declaration
 * order and ordinal() don't follow the code.
 */
package br.com.velvonor.remessaRetorno.common.enums;

public enum CodigoJurosMoraEnum {
    VALOR_POR_DIA("1"),
    TAXA_MENSAL("2"),
    ISENTO("3"),
    ALTERNATIVA_SICOOB("0");	//Especial do banco Sicoob.
    
    private String codigo;

    private CodigoJurosMoraEnum(String codigo) {
        this.codigo = codigo;
    }
    
    public String getCodigo() {
        return codigo;
    }
	
}
