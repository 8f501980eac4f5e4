/*
 * Checked exception raised when an update process ran but the system version did not change; it
 * takes a fixed or caller-supplied message.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class ProcessoAtualizacaoException extends Exception {

	private static final long serialVersionUID = 9065404132867129153L;

	public ProcessoAtualizacaoException() {
		super(
				"Um processo de atualização foi iniciado mas não houve alteração de versão do sistema.");
	}

	public ProcessoAtualizacaoException(String mensagem) {
		super(mensagem);
	}
}
