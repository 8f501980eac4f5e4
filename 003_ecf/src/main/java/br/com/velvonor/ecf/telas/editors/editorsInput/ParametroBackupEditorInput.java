/*
 * Wraps the ParametroBackup record that a backup-parameters editor works on, either passed in or
 * looked up by the no-arg constructor, and exposes it along with the editor's title and tooltip.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroBackupViewModel;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.backup.ParametroBackup;

public class ParametroBackupEditorInput extends VelvonorEditorInputAdapter {

	private ParametroBackup parametroBackup;

	public ParametroBackupEditorInput() {

		ParametroBackupViewModel viewModel = new ParametroBackupViewModel();

		// If stored records exist, the first one in findAll order is edited. If there are none, a
		// fresh record comes from the view model.
		if (viewModel.findAll().isEmpty()) {
			parametroBackup = viewModel.novoParametroBackup();
		} else {
			parametroBackup = viewModel.findAll().get(0);
		}
	}

	public ParametroBackupEditorInput(ParametroBackup parametroBackup) {
		this.parametroBackup = parametroBackup;
	}

	public ParametroBackup getParametroBackup() {
		return parametroBackup;
	}

	@Override
	public String getName() {
		return "Editor de parâmetros de backups";
	}

	@Override
	public String getToolTipText() {
		return "Parâmetros de backups";
	}

}
