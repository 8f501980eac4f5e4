/*
 * Checked exception for an NFS-e issuing provider that is not set in the company preferences, with
 * a fixed or custom message.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class ProvedorNFSeException extends Exception {

	private static final long serialVersionUID = 905610334297253284L;

	public ProvedorNFSeException(String mensagem) {
		super(mensagem);
	}

	public ProvedorNFSeException() {
		super(
			"Provedor emissor de NFS-e não informado, verifique nas preferências da empresa.");
	}
}
