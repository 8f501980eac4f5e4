package br.com.velvonor.ecf.dominio.modelo.cte.enuns;

/**
 * Tipo do serviço do CT-e (tpServ); o código é o valor do leiaute. Gravado pela posição da
 * constante, que coincide com o código.
 */
public enum TipoServicoCteEnum {

	/**
	 * Each codigo equals the ordinal that is stored, from 0 to 4. A new constant must go last with
	 * the next code, or saved values and codes drift apart.
	 */
	NORMAL(0, "Normal"),
	SUBCONTRATACAO(1, "Subcontratação"),
	REDESPACHO(2, "Redespacho"),
	REDESPACHO_INTERMEDIARIO(3, "Redespacho intermediário"),
	SERVICO_VINCULADO_MULTIMODAL(4, "Serviço vinculado a multimodal");

	private final Integer codigo;
	private final String descricao;

	private TipoServicoCteEnum(Integer codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}
}
