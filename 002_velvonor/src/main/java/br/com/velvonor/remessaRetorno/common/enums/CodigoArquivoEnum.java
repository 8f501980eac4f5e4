/*
 * Gives the file-type code as a string: "1" for remessa, "2" for retorno.
 */
package br.com.velvonor.remessaRetorno.common.enums;

public enum CodigoArquivoEnum {
	REMESSA("1"),
    RETORNO("2");
	
	String codigo;
	
	private CodigoArquivoEnum(String codigo){
		this.codigo = codigo;
	}
	
	public String getCodigo() {
        return codigo;
    }
}
