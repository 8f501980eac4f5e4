/*
 * Declares two no-argument void callbacks, ok and cancel, that each implementing class must
 * provide.
 */
package br.com.velvonor.ecf.telas.dialogs.selectionLists;

public interface OKeableCancelable {
	public void ok();

	public void cancel();
}
