package br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns;

/**
 * Uso de proxy pelo SAT; getCodigo é o valor do campo proxy da configuração de rede.
 */
public enum ProxySatEnum {

	/**
	 * The code is the layout value, not the description. Keep the codes as these single-digit
	 * strings.
	 */
	NENHUM("0", "Sem proxy"),
	PROXY_CONFIGURACAO("1", "Proxy com configuração"),
	PROXY_TRANSPARENTE("2", "Proxy transparente");

	private final String codigo;
	private final String descricao;

	private ProxySatEnum(String codigo, String descricao) {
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
