/*
 * Static wrapper around one shared IStatusLineManager. init must run before either setMessage,
 * which sets the text (optionally with an image) and forces a redraw. update() refreshes the
 * company, cash register, status and user fields, the menus and the preferences through other
 * helpers.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.internal.ApplicationWorkbenchWindowAdvisor;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.graphics.Image;

public class StatusLineHelper {

	private static IStatusLineManager statusLineManager;

	public static void init(IStatusLineManager manager) {
		statusLineManager = manager;
	}

	public static void setMessage(String msg) {
		statusLineManager.setMessage(msg);
		// update(true) forces the status line to redraw now.
		statusLineManager.update(true);
	}

	public static void setMessage(String msg, Image img) {
		statusLineManager.setMessage(img, msg);
		statusLineManager.update(true);
	}

	/**
	 * Atualiza os campos Empresa, Caixa, Status e Usuário, os menus e as preferências.
	 */
	public static void update() {
		ApplicationWorkbenchWindowAdvisor.atualizarLineEmpresa();
		ApplicationWorkbenchWindowAdvisor.atualizarLineCaixa();
		ApplicationWorkbenchWindowAdvisor.atualizarStatus();
		ApplicationWorkbenchWindowAdvisor.atualizarLineUsuario();
		ApplicationWorkbenchWindowAdvisor.doVerificacaoMenus();
		PreferenciaHelper.atualizarPreferencia();
	}

}
