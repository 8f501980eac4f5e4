package br.com.velvonor.emissornfse.shared.enums;

/**
 * Provedores que podem ser utilizados para enviar a nota
 */
public enum ProvedorNFSeEnum {

    /**
     * Nota enviada pela Equiplano
     */
    EQUIPLANO("01", "Equiplano"),

    /**
     * Nota enviada pelo ISS NET
     */
    ISS_NET("02", "ISS NET Online"),

    /**
     * Nota enviada pela API TecnoSpeed
     */
    TECNO_SPEED_API("03", "TecnoSpeed");

	private String codigo;
	private String descricaoProvedor;

	/**
	 * The code is a zero-padded two-digit string, so compare it as text, not as a number.
	 */
	ProvedorNFSeEnum(String codigo, String descricaoProvedor) {
	    this.codigo = codigo;
		this.descricaoProvedor = descricaoProvedor;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricaoProvedor() {
		return descricaoProvedor;
	}
}
