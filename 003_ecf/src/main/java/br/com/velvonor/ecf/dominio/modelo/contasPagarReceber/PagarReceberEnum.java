/*
 * Distinguishes payment from receipt, each with a numeric code, a label and a noun form.
 */
package br.com.velvonor.ecf.dominio.modelo.contasPagarReceber;

public enum PagarReceberEnum {
	PAGAR(0, "Pagar", "Pagamento"), RECEBER(1, "Receber", "Recebimento");

	private Integer codigo;
	private String descricao;
	private String substantivo;

	private PagarReceberEnum(Integer codigo, String descricao, String substantivo) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.substantivo = substantivo;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getSubstantivo() {
		return substantivo;
	}

	/**
	 * Searches the values in order by code and returns null for an unknown or null code.
	 */
	public static PagarReceberEnum findByCodigo(Integer codigo) {
		for (PagarReceberEnum pagRec : PagarReceberEnum.values()) {
			if (pagRec.codigo.equals(codigo)) {
				return pagRec;
			}
		}
		return null;
	}

	/**
	 * Parses the text with Integer.valueOf, so a non-numeric or null string throws
	 * NumberFormatException. An unmatched number yields the empty string, and a match yields the
	 * label rather than the constant.
	 */
	public static String findByCodigo(String codigo) {
		for (PagarReceberEnum pagRec : PagarReceberEnum.values()) {
			if (pagRec.codigo.equals(Integer.valueOf(codigo))) {
				return pagRec.getDescricao();
			}
		}
		return "";
	}
}
