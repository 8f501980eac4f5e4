/*
 * Pairs each special tax regime with a string code and a label. The codes "0", "5" and "6" are not
 * consecutive, so MEI has ordinal 1 but code "5", and no arithmetic on the ordinal recovers a
 * code.
 */
package br.com.velvonor.emissornfse.shared.enums;

/**
 * Regime especial de tributação da empresa emissora da NFS-e
 */
public enum RegimeEmpresaEnum {

	OPTANTE_SIMPLES_NACIONAL("0", "Optante pelo Simples Nacional"),
	MEI("5", "Microempreendedor Individual (MEI)"),
	ME_EPP("6", "Microempresário e Empresa de Pequeno Porte (ME EPP)");

	private String codigo;
	private String descricao;

	private RegimeEmpresaEnum(String codigo, String descricao) {

		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}
}
