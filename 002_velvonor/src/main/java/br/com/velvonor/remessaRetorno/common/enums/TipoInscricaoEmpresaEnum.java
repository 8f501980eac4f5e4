package br.com.velvonor.remessaRetorno.common.enums;

/**
 * Tipo de inscrição da empresa ou do sacado nos arquivos CNAB.
 */
public enum TipoInscricaoEmpresaEnum {

	ISENTO_NAOINFORMADO("0", "Isento / Não informado"),
	CPF("1", "CPF"),
	CGC_CNPJ("2", "CGC / CNPJ");

	private String codigo;
	private String descricao;

	TipoInscricaoEmpresaEnum(String codigo, String descricao) {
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
	 * Código desconhecido ou nulo devolve null.
	 */
	public static TipoInscricaoEmpresaEnum findByCodigo(String codigo) {
		for (TipoInscricaoEmpresaEnum tipo : values()) {
			// The comparison starts from the constant's side, so a null codigo falls through to
			// null instead of throwing. "0" finds ISENTO_NAOINFORMADO.
			if (tipo.getCodigo().equals(codigo)) {
				return tipo;
			}
		}
		return null;
	}

}
