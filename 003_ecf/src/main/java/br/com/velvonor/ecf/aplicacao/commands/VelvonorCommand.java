/*
 * Base for commands that need no event data: execute ignores the event, runs executeCommand and
 * always returns null.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public abstract class VelvonorCommand extends AbstractHandler {
	

	public abstract void executeCommand();

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		executeCommand();
		return null;
	}
}
