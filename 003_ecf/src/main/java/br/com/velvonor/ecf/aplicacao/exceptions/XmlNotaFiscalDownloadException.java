package br.com.velvonor.ecf.aplicacao.exceptions;

/**
 * <code>XmlNotaFiscalDownloadException</code> está relacionada ao xml no formato 
 * no qual é importado de uma nota fiscal.
 */
public class XmlNotaFiscalDownloadException extends Exception {
	/**
	 * Part of the serialized form; keep it stable.
	 */
	private static final long serialVersionUID = -4684563659052005061L;

	public XmlNotaFiscalDownloadException() {
		super("Não foi possível fazer o download do XML da nota fiscal");
	}

	public XmlNotaFiscalDownloadException(String message) {
		super(message);
	}

	public XmlNotaFiscalDownloadException(Throwable cause) {
		// This message ends with a period, unlike the no-argument text; keep both in step if
		// callers compare them.
		super("Não foi possível fazer o download do XML da nota fiscal.", cause);
	}

	public XmlNotaFiscalDownloadException(String message, Throwable cause) {
		super(message, cause);
	}
}
