/*
 * Lets the user pick backup options in a dialog. Only when the dialog is confirmed with OK does it
 * pass every chosen value to BackupDocumentosFiscaisManager and start the backup through
 * verificarBackupAutomatico.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.backup.BackupDocumentosFiscaisManager;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.telas.dialogs.SelecaoDataBackupDialog;

import java.sql.SQLException;

import javax.persistence.RollbackException;

import org.apache.log4j.Logger;

public class BackupCommand extends VelvonorCommand {

	private Logger log = Logger.getLogger(BackupCommand.class);

	@Override
	public void executeCommand() {
		try {
			SelecaoDataBackupDialog sdd = new SelecaoDataBackupDialog();
			if (sdd.open() == SelecaoDataBackupDialog.OK) {
				BackupDocumentosFiscaisManager bkpManager = new BackupDocumentosFiscaisManager(sdd.getDestinatario(),
						sdd.getTitulo(), sdd.getEnviarCopia(), sdd.getEnviarLista(), sdd.getApenasXML(),
						sdd.getDtInicial(), sdd.getDtFinal(), sdd.getMotivo(), sdd.getPathBackup());
				bkpManager.verificarBackupAutomatico();
			}
		} catch (RollbackException e) {
			// A rollback usually wraps the database error. When ExceptionHelper finds an
			// SQLException inside it, that message is logged and shown; otherwise the rollback's
			// own message is used.
			SQLException ex = ExceptionHelper.getNextException(e);
			log.error("Erro ao cadastrar/atualizar no banco.", ex == null ? e : ex);
			MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar Nota Fiscal no banco. ",
					ex == null ? e.getMessage() : ex.getMessage(), ExceptionHelper.getStackTrace(e));
		} catch (Exception e) {
			// Any other failure is only logged, and no dialog is shown to the user.
			log.error("Erro ao gerar backup automático. ", e);
		}
	}
}
