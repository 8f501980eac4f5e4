/*
 * Checked exception raised when no client/supplier is linked to the company in use, so callers
 * must declare or handle it.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * Exceção lançada quando não encontrar um
 * cliente/fornecedor associado à empresa em uso
 */
public class ClienteEmpresaException extends Exception {

	private static final long serialVersionUID = -4625270350761173201L;

	public ClienteEmpresaException() {
		super("Não existe um cliente/fornecedor associado à empresa em uso");
	}

	public ClienteEmpresaException(String message) {
		super(message);
	}

	/**
	 * Keeps the default text rather than deriving the message from the cause.
	 */
	public ClienteEmpresaException(Throwable cause) {
		super("Não existe um cliente/fornecedor associado à empresa em uso", cause);
	}

	public ClienteEmpresaException(String message, Throwable cause) {
		super(message, cause);
	}

}
