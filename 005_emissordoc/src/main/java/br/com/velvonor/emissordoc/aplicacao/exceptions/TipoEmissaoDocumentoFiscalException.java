package br.com.velvonor.emissordoc.aplicacao.exceptions;

/**
 * The emission form (normal or contingency) is not configured.
 */
public class TipoEmissaoDocumentoFiscalException extends Exception {

	private static final long serialVersionUID = 5642494488052780816L;

	/**
	 * Checked exception. The default message sends the user to the preferences where the emission
	 * form is set.
	 */
	public TipoEmissaoDocumentoFiscalException() {
		super("A forma de emissão do documento fiscal não foi informada nas preferências.");
	}

	public TipoEmissaoDocumentoFiscalException(String mensagem) {
		super(mensagem);
	}

}
