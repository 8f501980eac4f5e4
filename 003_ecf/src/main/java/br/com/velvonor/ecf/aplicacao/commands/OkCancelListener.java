package br.com.velvonor.ecf.aplicacao.commands;

/**
 * 
 * @description Interface de listener do Ok/Cancel
 *
 */
public interface OkCancelListener {
	
	/**
	 * 
	 * @description Método do listener
	 * @param o Objeto
	 */
	public void ok(Object o);
	
	/**
	 * 
	 * @description Método do listener
	 * @param o Objeto
	 */
	public void cancel(Object o);
}
