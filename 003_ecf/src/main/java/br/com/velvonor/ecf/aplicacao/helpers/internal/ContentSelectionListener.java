/*
 * Callback that receives the object accepted in a selection.
 */
package br.com.velvonor.ecf.aplicacao.helpers.internal;

public interface ContentSelectionListener<T> {
	public void selectionAccepted(T object);
}
