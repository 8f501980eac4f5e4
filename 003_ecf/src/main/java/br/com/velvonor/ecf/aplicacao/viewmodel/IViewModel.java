/*
 * Contract for editor view models: save, deactivate and reactivate a record, and report whether it
 * is inactive.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import org.eclipse.core.runtime.IStatus;

public interface IViewModel {

	public IStatus salvarRegistro();

	public IStatus excluirDesativarRegistro();

	public IStatus reativarRegistro();

	public boolean isDesativado();
}
