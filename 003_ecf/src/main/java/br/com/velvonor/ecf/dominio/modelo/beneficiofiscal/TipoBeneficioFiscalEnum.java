/*
 * Fixed set of five tax-benefit kinds, each with a numeric code from 0 to 4 and a Portuguese
 * description; getCodigo returns the stored field, not the ordinal.
 */
package br.com.velvonor.ecf.dominio.modelo.beneficiofiscal;

public enum TipoBeneficioFiscalEnum {

	IMUNIDADE(0, "Imunidade ou não incidência"),
	ISENCAO(1, "Isenção"),
	REDUCAO_BASE_CALCULO(2, "Redução de base de cálculo"),
	DIFERIMENTO(3, "Diferimento"),
	SUSPENSAO(4, "Suspensão");
	
	private int codigo;
	private String descricao;
	
	private TipoBeneficioFiscalEnum(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public int getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}
	
}
