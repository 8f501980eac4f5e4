/*
 * A grid-layout preference page with no field editors and an empty init, so it shows no settings
 * of its own.
 */
package br.com.velvonor.ecf.telas.pref;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class WorkbenchPreferencePageInstallUpdate extends FieldEditorPreferencePage implements IWorkbenchPreferencePage  {

    public WorkbenchPreferencePageInstallUpdate() {
        super(FieldEditorPreferencePage.GRID);
    }
    
    /**
     * No preference store is set here, unlike ConfiguracoesPreferencePage.
     */
    @Override
    public void init(IWorkbench workbench) {
    }
    
    @Override
    protected void createFieldEditors() {
    }
}
