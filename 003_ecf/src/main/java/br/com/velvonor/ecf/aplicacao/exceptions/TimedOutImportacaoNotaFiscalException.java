/*
 * Checked exception for a note-fiscal import that failed because communication with the tax
 * authority server failed. The no-argument and cause constructors share one fixed message telling
 * the user to retry and then contact support.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class TimedOutImportacaoNotaFiscalException extends Exception {
	private static final long serialVersionUID = 3524522606164118580L;

	public TimedOutImportacaoNotaFiscalException() {
		super("Não foi possível realizar a importação da nota fiscal devido a falha na comunicação com o servidor da receita. Aguarde um momento para realizar o processo, caso o problema persista entre em contato com o suporte.");
	}

	public TimedOutImportacaoNotaFiscalException(String message) {
		super(message);
	}

	/**
	 * The default text is kept explicitly, so the cause's text does not become the message.
	 */
	public TimedOutImportacaoNotaFiscalException(Throwable cause) {
		super("Não foi possível realizar a importação da nota fiscal devido a falha na comunicação com o servidor da receita. Aguarde um momento para realizar o processo, caso o problema persista entre em contato com o suporte.", cause);
	}

	public TimedOutImportacaoNotaFiscalException(String message, Throwable cause) {
		super(message, cause);
	}
}
