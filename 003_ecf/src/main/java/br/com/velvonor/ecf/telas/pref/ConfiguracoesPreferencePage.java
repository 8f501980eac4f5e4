/*
 * A preference page that edits settings in PlatformUI's preference store: memory monitor, start
 * maximized, log level, hiding form titles and window transparency. The constructor also adds a
 * property listener to that store, so a change to "log.level" sets the log4j root logger level at
 * once, without waiting for a restart. Default values for these keys are set by
 * PreferenceInitializer.
 */
package br.com.velvonor.ecf.telas.pref;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class ConfiguracoesPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public static final String INICIAR_MAX = "INICIAR_MAX";
    public static final String TRANSPARENCIA_SISTEMA = "TRANSPARENCIA_SISTEMA";
    public static final String HIDE_TITLE_FORMS = "HIDE_TITLE_FORMS";

    public ConfiguracoesPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		// Each time the page is built, another listener is added to the store; they are not
		// removed here.
		PlatformUI.getPreferenceStore().addPropertyChangeListener(event -> {
            if ("log.level".equals(event.getProperty())) {
                // Values are checked with contains in the order INFO, DEBUG, WARNING. WARNING maps
                // to log4j WARN, and any other value leaves the level unchanged.
                String nivel = event.getNewValue().toString();
                final Logger logger = Logger.getRootLogger();
                if (nivel.contains("INFO")) {
                    logger.setLevel(Level.INFO);
                } else if (nivel.contains("DEBUG")) {
                    logger.setLevel(Level.DEBUG);
                } else if (nivel.contains("WARNING")) {
                    logger.setLevel(Level.WARN);
                }
            }
        });
		
	}
	
	@Override
	public void init(IWorkbench workbench) {
        setPreferenceStore(PlatformUI.getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		
	    addField(new BooleanFieldEditor("SHOW_MEMORY_MONITOR", "&Exibir monitor de memória", getFieldEditorParent()));
       
		addField(new BooleanFieldEditor(INICIAR_MAX, "&Iniciar maximizado", getFieldEditorParent()));

		// The labels and stored values are the same strings, so the store holds exactly the text
		// that the listener checks for.
		RadioGroupFieldEditor fieldLevelLogs = new RadioGroupFieldEditor("log.level",
                "Selecione o level do log que deseja utilizar", 1, new String[][] { { "INFO", "INFO" }, { "DEBUG", "DEBUG" },
                { "WARNING", "WARNING" } },
                getFieldEditorParent());
		addField(fieldLevelLogs);
		
		// The key literal is the same string as the HIDE_TITLE_FORMS constant.
		addField(new BooleanFieldEditor("HIDE_TITLE_FORMS", "&Não exibir títulos dos formulários", getFieldEditorParent()));

		// Four columns put the options in one row. The store keeps "OPACO" or the strings "250",
		// "240", "230", and a lower number goes with a label for higher transparency.
		RadioGroupFieldEditor fieldTransparencia = new RadioGroupFieldEditor(TRANSPARENCIA_SISTEMA,
		 "Selecione a transparência que deseja utilizar no sistema", 4,
                 new String[][] { { "Opaco", "OPACO" }, { "Baixo", "250" },
                 		          { "Médio", "240" }, { "Alto", "230" }
                 },
                 getFieldEditorParent());
		addField(fieldTransparencia);
	}
}
