/*
 * Checked exception for a company special regime missing from the company preferences, with a
 * fixed default message or the caller's.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class RegimeEspecialEmpresaException extends Exception {

	private static final long serialVersionUID = 1904131184534032048L;

	public RegimeEspecialEmpresaException(String mensagem) {
		super(mensagem);
	}

	public RegimeEspecialEmpresaException() {
		super(
			"Regime especial da empresa não informado, verifique nas preferências da empresa.");
	}
}
