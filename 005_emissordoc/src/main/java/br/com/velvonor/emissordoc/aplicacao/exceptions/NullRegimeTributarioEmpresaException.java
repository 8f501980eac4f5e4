/*
 * Checked exception for a company with no configured tax regime, carrying either a fixed default
 * message or one given by the caller.
 */
package br.com.velvonor.emissordoc.aplicacao.exceptions;

/**
 * The company has no tax regime configured.
 */
public class NullRegimeTributarioEmpresaException extends Exception {

	private static final long serialVersionUID = 1022805444364329315L;

	public NullRegimeTributarioEmpresaException() {
		super("O regime tributário da empresa não foi informado.");
	}

	public NullRegimeTributarioEmpresaException(String mensagem) {
		super(mensagem);
	}

}
