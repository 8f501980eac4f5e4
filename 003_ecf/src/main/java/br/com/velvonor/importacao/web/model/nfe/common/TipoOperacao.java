package br.com.velvonor.importacao.web.model.nfe.common;

/**
 * Tipo da operação da NF-e (tpNF): 0 entrada, 1 saída.
 */
public enum TipoOperacao {

	ENTRADA(0), SAIDA(1);

	private final Integer codigo;

	private TipoOperacao(Integer codigo) {
		this.codigo = codigo;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public static TipoOperacao getTipoOperacao(String tpNF) {
		// Anything but "0", null and blank included, is SAIDA.
		return "0".equals(tpNF) ? ENTRADA : SAIDA;
	}
}
