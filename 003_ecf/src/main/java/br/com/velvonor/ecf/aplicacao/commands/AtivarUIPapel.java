package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ScreenSizeHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.services.AtalhosToolbarService;
import br.com.velvonor.ecf.aplicacao.viewmodel.papel.PapelViewModel;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.AtalhosToolbar;

import com.google.common.collect.Lists;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;

/**
 * Enables the workbench activities for the logged user's role plus the toolbar shortcuts, then
 * refreshes main menu visibility.
 */
public class AtivarUIPapel extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		IWorkbenchActivitySupport activitySupport = PlatformUI.getWorkbench().getActivitySupport();
		IActivityManager activityManager = activitySupport.getActivityManager();
		// This set replaces the enabled activities, so any id not added here ends up disabled.
		Set<String> enabledActivities = new HashSet<String>();
		AtalhosToolbarService atalhosToolbarService = new AtalhosToolbarService();

		PapelViewModel papelViewModel = new PapelViewModel();
		papelViewModel.setPapel(UsuarioHelper.getPapelUsuarioLogado());

		// menus
		for (String id : papelViewModel.getIdsActivities()) {
			// Only ids defined in the activity manager are enabled. Undefined ids from the role
			// are skipped.
			if (activityManager.getActivity(id).isDefined()) {
				enabledActivities.add(id);
			}
		}

		// toolbar atalhos
		if (!VersaoHelper.isForceUpdate()) {
			if (new AtalhosToolbarService().findAtalhos() == null) {
				atalhosToolbarService.newAtalho();
				atalhosToolbarService.saveOrUpdate();
			}

			// findAtalhos is called again here so the record just saved is the one used.
			for (String id : getActivitiesToolbarLimitandoTamanho(atalhosToolbarService.findAtalhos())) {
				if (activityManager.getActivity(id).isDefined()) {
					enabledActivities.add(id);
				}
			}
		}
		activitySupport.setEnabledActivityIds(enabledActivities);
		atualizarMenuPrincipal(activityManager);
		return null;
	}

	/**
	 * Enables the same role activities as execute. When ocultarMenus is true, the toolbar
	 * shortcuts are left out. This path reads the stored shortcuts and does not create a default
	 * record.
	 */
	public Object ocultarMenus(boolean ocultarMenus) throws ExecutionException {

		IWorkbenchActivitySupport activitySupport = PlatformUI.getWorkbench().getActivitySupport();
		IActivityManager activityManager = activitySupport.getActivityManager();
		Set<String> enabledActivities = new HashSet<String>();
		AtalhosToolbarService atalhosToolbarService = new AtalhosToolbarService();

		PapelViewModel papelViewModel = new PapelViewModel();
		papelViewModel.setPapel(UsuarioHelper.getPapelUsuarioLogado());

		for (String id : papelViewModel.getIdsActivities()) {
			if (activityManager.getActivity(id).isDefined()) {
				enabledActivities.add(id);
			}
		}

		if (!ocultarMenus) {
			for (String id : getActivitiesToolbarLimitandoTamanho(atalhosToolbarService.findAtalhos())) {
				if (activityManager.getActivity(id).isDefined()) {
					enabledActivities.add(id);
				}
			}
		}

		activitySupport.setEnabledActivityIds(enabledActivities);
		atualizarMenuPrincipal(activityManager);
		return null;

	}

	/**
	 * O workbench só reavalia a activity de um item do menu principal quando o menu dele abre: um
	 * menu cujos itens estavam todos ocultos antes do login não apareceria mais. Cada item recebe
	 * aqui a visibilidade das activities que acabaram de ser habilitadas.
	 */
	private void atualizarMenuPrincipal(IActivityManager activityManager) {
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			atualizarMenu(window.getService(MWindow.class).getMainMenu(), activityManager);
		}
	}

	private void atualizarMenu(MMenu menu, IActivityManager activityManager) {
		for (MMenuElement item : menu.getChildren()) {
			// "IIdentifier": onde o workbench guarda o identificador (plug-in/id do item) que as activities filtram
			String identificador = item.getPersistedState().get("IIdentifier");
			if (identificador != null) {
				// Visibility follows whether the item's identifier is enabled by the current
				// activities.
				item.setVisible(activityManager.getIdentifier(identificador).isEnabled());
			}
			// Submenus are walked recursively so nested items are updated too.
			if (item instanceof MMenu) {
				atualizarMenu((MMenu) item, activityManager);
			}
		}
	}

	/**
	 * Para manter a compatibilidade com resolução de todas as máquinas, é
	 * necessário exibir apenas alguns itens na toolbar de acordo com o tamanho
	 * do ícones e tamanho da máquina do usuário.
	 * 
	 * Os itens excedentes não serão exibidos a não ser que o tamanho do ícone
	 * seja alterado
	 */
	private List<String> getActivitiesToolbarLimitandoTamanho(AtalhosToolbar atalhosToolbar) {

		List<String> listaAdequadaAoTamanho = Lists.newArrayList();

		int tamanhoMaximo = getQuantidadeIconesToolbar(atalhosToolbar);

		// Stops at the smaller of the limit and the list size. With a limit of 24 and 30 ids, the
		// first 24 are kept; with 10 ids, all 10 are kept.
		for (int i = 0; i < tamanhoMaximo && atalhosToolbar.getIdsActivities().size() != i; i++) {
			listaAdequadaAoTamanho.add(atalhosToolbar.getIdsActivities().get(i));
		}
		return listaAdequadaAoTamanho;
	}

	/**
	 * Quantidade máxima de ícones na toolbar conforme o tamanho dos ícones e a
	 * largura da tela
	 */
	private int getQuantidadeIconesToolbar(AtalhosToolbar atalhosToolbar) {
		// 35 applies to PEQUENO and to MEDIO or GRANDE at widths above their last threshold. For
		// example, MEDIO at width 1400 keeps 35, and GRANDE at 1280 gets 24.
		int tamanhoMaximo = 35;
		switch (atalhosToolbar.getTamanhoIcones()) {
		/*
		 * PEQUENO mantém o tamanho máximo padrão da lista
		 */
		case MEDIO:
			if (ScreenSizeHelper.getWidthOfScreenSize() < 1030) {
				tamanhoMaximo = 24;
			} else if (ScreenSizeHelper.getWidthOfScreenSize() < 1160) {
				tamanhoMaximo = 28;
			} else if (ScreenSizeHelper.getWidthOfScreenSize() < 1370) {
				tamanhoMaximo = 30;
			}
			break;
		case GRANDE:
			if (ScreenSizeHelper.getWidthOfScreenSize() < 900) {
				tamanhoMaximo = 14;
			} else if (ScreenSizeHelper.getWidthOfScreenSize() < 1030) {
				tamanhoMaximo = 18;
			} else if (ScreenSizeHelper.getWidthOfScreenSize() < 1160) {
				tamanhoMaximo = 20;
			} else if (ScreenSizeHelper.getWidthOfScreenSize() < 1285) {
				tamanhoMaximo = 24;
			} else if (ScreenSizeHelper.getWidthOfScreenSize() < 1370) {
				tamanhoMaximo = 26;
			} else if (ScreenSizeHelper.getWidthOfScreenSize() < 1445) {
				tamanhoMaximo = 28;
			} else if (ScreenSizeHelper.getWidthOfScreenSize() < 1605) {
				tamanhoMaximo = 30;
			}
			break;
		// PERSONALIZADO always sets its own limit, up to 16 at widths of 1605 and above.
		case PERSONALIZADO:
			if (ScreenSizeHelper.getWidthOfScreenSize() < 900) {
				tamanhoMaximo = 6;
			} else if (ScreenSizeHelper.getWidthOfScreenSize() < 1030) {
				tamanhoMaximo = 8;
			} else if (ScreenSizeHelper.getWidthOfScreenSize() < 1160) {
				tamanhoMaximo = 9;
			} else if (ScreenSizeHelper.getWidthOfScreenSize() < 1285) {
				tamanhoMaximo = 10;
			} else if (ScreenSizeHelper.getWidthOfScreenSize() < 1370) {
				tamanhoMaximo = 11;
			} else if (ScreenSizeHelper.getWidthOfScreenSize() < 1445) {
				tamanhoMaximo = 12;
			} else if (ScreenSizeHelper.getWidthOfScreenSize() < 1605) {
				tamanhoMaximo = 14;
			} else {
				tamanhoMaximo = 16;
			}
			break;
		default:
			break;
		}
		return tamanhoMaximo;
	}
}
