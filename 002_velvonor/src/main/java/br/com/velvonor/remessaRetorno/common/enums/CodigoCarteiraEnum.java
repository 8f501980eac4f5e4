/*
 * Pairs each portfolio type with its one-character code "1" to "5" and a readable description, and
 * can map a code back to its constant.
 */
package br.com.velvonor.remessaRetorno.common.enums;

public enum CodigoCarteiraEnum {
    COBRANCA_SIMPLES("1", "Cobrança Simples"),
    COBRANCA_VINCULADA("2", "Cobrança Vinculada"),
    COBRANCA_CAUCIONADA("3", "Cobrança Caucionada"),
    COBRANCA_DESCONTADA("4", "Cobrança Descontada"),
    COBRANCA_VENDOR("5", "Cobrança Vendor");

    private String codigo;
	private String descricao;

    private CodigoCarteiraEnum(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() {
        return codigo;
    }
    
    public String getDescricao() {
    	return descricao;
	}
    
    /**
     * Scans values() and returns the first constant whose code equals the argument exactly. An
     * unknown code or null returns null instead of throwing, so "6", " 1" and "01" all give null.
     */
    public static CodigoCarteiraEnum findByCodigo(String codigo){
        for(CodigoCarteiraEnum codigoEnum : values()){
            if (codigoEnum.getCodigo().equals(codigo)) {
                return codigoEnum;
            }
        }
        return null;
    }
}
