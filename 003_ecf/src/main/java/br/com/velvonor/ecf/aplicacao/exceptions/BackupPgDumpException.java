package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * Mensagem que é retornada para o usuário caso ocorra algum erro
 * na execução do backup do banco de dados pelo pg_dump
 */
public class BackupPgDumpException extends Exception {

	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = -9138466535073237830L;

	public BackupPgDumpException() {
		super("O pg_dump retornou um erro ao gerar o backup do banco de dados");
	}

	public BackupPgDumpException(String message) {
		super(message);
	}

	/**
	 * The same pg_dump message is reused and the underlying cause is kept.
	 */
	public BackupPgDumpException(Throwable cause) {
		super("O pg_dump retornou um erro ao gerar o backup do banco de dados", cause);
	}

	/**
	 * The caller's message replaces the default pg_dump text.
	 */
	public BackupPgDumpException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
