package br.com.velvonor.ecf.aplicacao.subscribers;

import br.com.velvonor.ecf.aplicacao.internal.ApplicationWorkbenchWindowAdvisor;
import br.com.velvonor.ecf.aplicacao.subscribers.handlers.HandlerEmpresa;

import com.google.common.eventbus.Subscribe;

/**
 * Subscribe responsavel a informar onde esta sendode emitido os cupons
 * 
 * @category Subscribers
 * 
 * 
 */

public class AlteracaoEmpresaSubscriber {

	/**
	 * Guava's EventBus calls this for every posted HandlerEmpresa; the event carries no data, so
	 * the status line is refreshed from current state.
	 */
	@Subscribe
	public void empresaAlterou(HandlerEmpresa handler) {
		ApplicationWorkbenchWindowAdvisor.atualizarLineEmpresa();
	}
}
