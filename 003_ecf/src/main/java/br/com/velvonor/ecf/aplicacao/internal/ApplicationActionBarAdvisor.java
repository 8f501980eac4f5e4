package br.com.velvonor.ecf.aplicacao.internal;

import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * Barras da janela principal. Menus e barra de ferramentas vêm das contribuições do plugin.xml,
 * habilitadas pelas activities do papel do usuário (AtivarUIPapel); a linha de status é montada
 * por ApplicationWorkbenchWindowAdvisor.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	/**
	 * Adds no actions of its own; it only passes the configurer to ActionBarAdvisor.
	 */
	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}
}
