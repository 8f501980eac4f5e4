/*
 * Maps currency and index types to two-digit codes "01" to "14", with a lookup from code back to
 * constant.
 */
package br.com.velvonor.remessaRetorno.common.enums;

public enum CodigoMoedaEnum {
    RESERVADO_PARA_USO_FUTURO("01"),
    DOLAR_AMERICANO_COMERCIAL_VENDA("02"),
    DOLAR_AMERICANO_TURISMO_VENDA("03"),
    ITRD("04"),
    IDTR("05"),
    UFIR_DIARIA("06"),
    UFIR_MENSAL("07"),
    FAJ_TR("08"),
    REAL("09"),
    TR("10"),
    IGPM("11"),
    CDI("12"),
    PERCENTUAL_DO_CDI("13"),
    EURO("14");
    
    
    private String codigo;

    private CodigoMoedaEnum(String codigo) {
        this.codigo = codigo;
    }
    
    public String getCodigo() {
    	return codigo;
    }

	/**
	 * Linear search by exact string match: "09" finds REAL but "9" does not, and unknown or null
	 * codes return null.
	 */
	public static CodigoMoedaEnum findByCodigo(String codigo) {
		for (CodigoMoedaEnum codigoEnum : values()) {
			if (codigoEnum.getCodigo().equals(codigo)) {
				return codigoEnum;
			}
		}
		return null;
	}
	
}
