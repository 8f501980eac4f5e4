package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * <code>XmlNotaFiscalInvalidException</code> está relacionada ao xml no formato 
 * no qual é importado de uma nota fiscal.
 */
public class XmlNotaFiscalInvalidException extends Exception {
	/**
	 * Part of the serialized form; keep it stable.
	 */
	private static final long serialVersionUID = -1732564571220055995L;

	public XmlNotaFiscalInvalidException() {
		super("O XML nota que deseja importar não está disponível no servidor da receita!");
	}

	public XmlNotaFiscalInvalidException(String message) {
		super(message);
	}

	/**
	 * Same fixed text as the no-argument form, with the cause chained for diagnosis.
	 */
	public XmlNotaFiscalInvalidException(Throwable cause) {
		super("O XML nota que deseja importar não está disponível no servidor da receita!", cause);
	}

	public XmlNotaFiscalInvalidException(String message, Throwable cause) {
		super(message, cause);
	}
}
