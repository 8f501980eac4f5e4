package br.com.velvonor.remessaRetorno.common.enums;

/**
 * Forma de cadastramento do título no banco (segmento P do CNAB 240). O Sicoob usa o código "0".
 */
public enum TipoCadastramentoEnum {

	COM_CADASTRAMENTO_COBRANCA_REGISTRADA("1", "Com cadastramento (cobrança registrada)"),
	SEM_CADASTRAMENTO_COBRANCA_SEM_REGISTRO("2", "Sem cadastramento (cobrança sem registro)"),
	COM_CADASTRAMENTO_COBRANCA_SEM_REGISTRO("3", "Com cadastramento (cobrança sem registro)"),
	/**
	 * Sicoob's "0" lies outside the 1 to 3 used by the other constants; only the descriptions tell
	 * the registered forms apart.
	 */
	ALTERNATIVA_SICOOB("0", "Cobrança registrada (Sicoob)");

	private String codigo;
	private String descricao;

	TipoCadastramentoEnum(String codigo, String descricao) {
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
