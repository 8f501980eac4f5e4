/*
 * Holds identification fields of the software house, each constant keeping a matriz value and a
 * filialSp value.
 */
package br.com.velvonor.emissordoc.aplicacao.enuns;

public enum SoftwareHouseEnum {

	RAZAO_SOCIAL("EMPRESA EXEMPLO" ,
			"EMPRESA EXEMPLO FILIAL"),
	CNPJ("00000000000000" , "00000000000000"),	
	NOME_CONTATO("FULANO DE TAL" , "BELTRANO DE TAL" ),
	EMAIL_CONTATO("suporte@empresa.example" ,"suporte@empresa.example" ),
	TELEFONE_CONTATO("0000000000" , "0000000000");
	
	private String matriz;
	private String filialSp;

	private SoftwareHouseEnum(String matriz,String filiarSp) {
		this.matriz = matriz;
		this.filialSp = filiarSp;
	}
	public String getMatriz() {
		return matriz;
	}
	
	public String getFilialSp() {
		return filialSp;
	}
	
	/**
	 * Always gives the matriz value; callers that need the filialSp value must use getFilialSp.
	 */
	public String getValue() {
		return getMatriz();
	}

}
