/*
 * Carries no data; it only supplies the audit-control editor's name and tooltip text.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

public class ControleAuditoriaEditorInput extends VelvonorEditorInputAdapter {

	@Override
	public String getName() {
		return "Controle de Auditoria";
	}

	@Override
	public String getToolTipText() {
		return "Controle de Auditoria";
	}

}
