/*
 * Fixes six table versions in declaration order. Each pairs a numeric code string, "1" to "6",
 * with a dot-prefixed letter suffix, ".A" to ".F".
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.ibpt;

public enum VersaoTabelaIBPTEnum {

	VERSAO_A("1", ".A"),
	VERSAO_B("2",".B"),
	VERSAO_C("3",".C"),
	VERSAO_D("4",".D"),
	VERSAO_E("5",".E"),
	VERSAO_F("6",".F");
	
	private String codigo;
	
	private String letra;
	
	private VersaoTabelaIBPTEnum(String codigo, String letra){
		this.codigo = codigo;
		this.letra = letra;
	}

	public String getCodigo() {
		return codigo;
	}
	
	public String getLetra(){
		return letra;
	}
}
