package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * Mensagem que é retornada para o usuário caso ocorra algum erro
 * ao buscar/identificar o diretório do PostgreSQL.
 */
public class DiretorioPostgresException extends Exception {

	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = 8445324305542788080L;

	public DiretorioPostgresException() {
		// Default text used when the PostgreSQL directory cannot be found or identified.
		super("Ocorreu um erro ao buscar/identificar o diretório do PostgreSQL. Verifique as configurações");
	}

	public DiretorioPostgresException(String message) {
		super(message);
	}

	/**
	 * Keeps the default text while preserving the lookup failure as cause.
	 */
	public DiretorioPostgresException(Throwable cause) {
		super("Ocorreu um erro ao buscar/identificar o diretório do PostgreSQL. Verifique as configurações", cause);
	}

	/**
	 * The caller's message replaces the default text.
	 */
	public DiretorioPostgresException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
