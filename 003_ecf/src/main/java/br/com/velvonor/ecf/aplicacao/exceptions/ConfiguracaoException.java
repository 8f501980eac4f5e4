package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * Lançada quando um arquivo de configuração (config, backup, update, boletos) não pode ser lido
 * nem criado.
 */
public class ConfiguracaoException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Default text for when no specific message is given. The exception is checked, so every
	 * caller must handle it.
	 */
	public ConfiguracaoException() {
		super("Não foi possível ler ou gravar o arquivo de configuração.");
	}

	public ConfiguracaoException(String message) {
		super(message);
	}
}
