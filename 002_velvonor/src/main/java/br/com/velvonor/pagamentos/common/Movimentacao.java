package br.com.velvonor.pagamentos.common;

/**
 * Um pagamento do arquivo: a quem se paga, o crédito e a identificação do favorecido na empresa
 * ("seu número", 20 posições do segmento A).
 */
public class Movimentacao {

	private Favorecido favorecido;
	private Credito credito;
	private String idenficacaoFavorecido;

	/**
	 * Stored as given. Nothing here holds the identification to the 20 positions the class comment
	 * gives.
	 */
	public Movimentacao(Favorecido favorecido, Credito credito, String idenficacaoFavorecido) {
		this.favorecido = favorecido;
		this.credito = credito;
		this.idenficacaoFavorecido = idenficacaoFavorecido;
	}

	public Favorecido getFavorecido() {
		return favorecido;
	}

	public Credito getCredito() {
		return credito;
	}

	public String getIdenficacaoFavorecido() {
		return idenficacaoFavorecido;
	}

}
