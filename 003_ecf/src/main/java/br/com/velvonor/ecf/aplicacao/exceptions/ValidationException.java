package br.com.velvonor.ecf.aplicacao.exceptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Exceção de validação: carrega o texto mostrado ao usuário e, quando houver, cada mensagem de
 * validação separada (ValidatorHelper junta as violações em uma só mensagem).
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final List<String> mensagens;

	public ValidationException(String message) {
		this(message, null);
	}

	public ValidationException(String message, List<String> mensagens) {
		super(message);
		// Never null: a missing list becomes empty, so callers can iterate without checking. A
		// list that is given is kept, not copied.
		this.mensagens = mensagens != null ? mensagens : new ArrayList<String>();
	}

	public List<String> getMensagens() {
		return mensagens;
	}
}
