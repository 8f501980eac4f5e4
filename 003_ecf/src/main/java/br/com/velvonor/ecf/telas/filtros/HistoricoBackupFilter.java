/*
 * Keeps a Backup row when its backup type or method description, reason, recipient, backup date or
 * generation date matches the search pattern. Dates are compared in the text that
 * FormatterHelper.formatDate gives them.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.backup.Backup;

import org.eclipse.jface.viewers.Viewer;

public class HistoricoBackupFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull()) {
			return true;
		}
		Backup backup = (Backup) element;
		if (backup.getTipoBackup() != null && backup.getTipoBackup().getDescricao().toLowerCase().matches(searchString)) {
			return true;
		}
		if(backup.getFormaBackup() != null && backup.getFormaBackup().getDescricao().toLowerCase().matches(searchString)) {
			return true;
		}
		if(backup.getMotivo() != null && backup.getMotivo().toLowerCase().matches(searchString)) {
			return true;
		}
		// The recipient and the backup date are read without a null test, unlike the optional
		// fields around them.
		if(backup.getDestinatario().toLowerCase().matches(searchString)) {
			return true;
		}
		if(FormatterHelper.formatDate(backup.getDataBackup()).matches(searchString)) {
			return true;
		}
		if(backup.getDataGerado() != null && FormatterHelper.formatDate(backup.getDataGerado()).matches(searchString)) {
			return true;
		}
		
		return false;
	}

}
