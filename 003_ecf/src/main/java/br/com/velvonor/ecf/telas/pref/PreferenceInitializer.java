/*
 * Sets the default values in PlatformUI's preference store for the keys that
 * ConfiguracoesPreferencePage edits. These apply whenever nothing has been stored: INFO logging,
 * transparency "250" (labelled Baixo), and all three boolean options turned on.
 */
package br.com.velvonor.ecf.telas.pref;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;

/**
 * Inicializa os valores padrao das preferencias
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		store.setDefault("log.level", "INFO");
		store.setDefault(ConfiguracoesPreferencePage.TRANSPARENCIA_SISTEMA, "250");
		store.setDefault(ConfiguracoesPreferencePage.INICIAR_MAX, true);
		store.setDefault(ConfiguracoesPreferencePage.HIDE_TITLE_FORMS, true);
        store.setDefault("SHOW_MEMORY_MONITOR", true);
	}

}
