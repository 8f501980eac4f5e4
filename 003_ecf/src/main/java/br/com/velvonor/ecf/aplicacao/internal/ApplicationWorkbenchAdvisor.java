package br.com.velvonor.ecf.aplicacao.internal;

import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Workbench da aplicação: abre a janela principal na perspectiva do sistema
 * (telas.perspectives.Perspective, registrada no plugin.xml com o id PERSPECTIVE_ID), sem
 * restaurar o layout da sessão anterior.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	public static final String PERSPECTIVE_ID = "br.com.velvonor.ecf.telas.perspectives.Perspective";

	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		// A perspectiva é recriada a cada início (Perspective reseta a página).
		configurer.setSaveAndRestore(false);
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		// A new window advisor is created for each workbench window.
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		// Must match the perspective id registered in plugin.xml, or the first window has no
		// perspective to open.
		return PERSPECTIVE_ID;
	}
}
