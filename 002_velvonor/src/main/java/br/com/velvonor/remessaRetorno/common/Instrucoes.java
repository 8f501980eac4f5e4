package br.com.velvonor.remessaRetorno.common;

/**
 * Mensagens 3 e 4 do título, impressas no boleto e enviadas no segmento R do CNAB 240.
 */
public class Instrucoes {

	private String mensagem3;
	private String mensagem4;

	/**
	 * Either message may be null; the constructor stores both exactly as given, with no checks.
	 */
	public Instrucoes(String mensagem3, String mensagem4) {
		this.mensagem3 = mensagem3;
		this.mensagem4 = mensagem4;
	}

	public String getMensagem3() {
		return mensagem3;
	}

	public String getMensagem4() {
		return mensagem4;
	}

}
