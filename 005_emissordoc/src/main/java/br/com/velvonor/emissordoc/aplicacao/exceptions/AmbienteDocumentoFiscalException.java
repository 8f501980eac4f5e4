/*
 * Checked exception for an unset issuing environment; the no-argument constructor points the user
 * to the preferences, and the other takes the caller's text.
 */
package br.com.velvonor.emissordoc.aplicacao.exceptions;

/**
 * The issuing environment (production or homologation) is not configured.
 */
public class AmbienteDocumentoFiscalException extends Exception {

	private static final long serialVersionUID = 7824856258026730913L;

	public AmbienteDocumentoFiscalException() {
		super("O ambiente de emissão do documento fiscal não foi informado nas preferências.");
	}

	public AmbienteDocumentoFiscalException(String mensagem) {
		super(mensagem);
	}

}
