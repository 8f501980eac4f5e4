/*
 * Checked exception raised when a product is not added because no grade item was selected for it.
 */
package br.com.velvonor.ecf.aplicacao.exceptions;

public class NullItemGradeProdutoException extends Exception {

	private static final long serialVersionUID = -8456396203926468817L;

	/**
	 * The no-argument and cause-only constructors supply that fixed Portuguese message; the other
	 * two take the caller's text instead.
	 */
	public NullItemGradeProdutoException()
    {
    	super("O produto não foi adicionado, pois não foi selecionado o item da grade referente a este produto");
    }

    public NullItemGradeProdutoException(String message)
    {
        super(message);
    }

    public NullItemGradeProdutoException(Throwable cause)
    {
        super("O produto não foi adicionado, pois não foi selecionado o item da grade referente a este produto", cause);
    }

    public NullItemGradeProdutoException(String message, Throwable cause)
    {
        super(message, cause);
    }
        
}
