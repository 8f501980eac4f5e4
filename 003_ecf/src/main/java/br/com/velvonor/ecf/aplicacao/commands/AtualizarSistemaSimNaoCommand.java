/*
 * Offers a system update when the API reports pending notified updates, or whenever that check
 * fails. showDialogAtualizacao opens the yes/no dialog and keeps it in a field, because atualizar
 * later reads the backup choice from it. Accepting may generate a backup before P2Helper looks for
 * updates.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.aplicacao.backup.BackupDB;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.P2Helper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.services.VersaoSistemaService;
import br.com.velvonor.ecf.dominio.modelo.backup.FormaBackupEnum;
import br.com.velvonor.ecf.telas.dialogs.AtualizarSistemaSimNaoDialog;

import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;

public class AtualizarSistemaSimNaoCommand extends VelvonorCommand {

	private AtualizarSistemaSimNaoDialog dialog;

	private Logger log = Logger.getLogger(AtualizarSistemaSimNaoCommand.class);

	public AtualizarSistemaSimNaoCommand() {
	}

	@Override
	public void executeCommand() {
		try {
			if (new VelvonorApi().possuiAtualizacoesPendentesNotificadas()) {
				showDialogAtualizacao();
			}
		} catch (IOException | ValidationException e) {
			log.error("Ocorreu um erro ao buscar informacoes da API", e);
			// When the API check fails, the dialog is shown anyway.
			showDialogAtualizacao();
		}
	}

	private void showDialogAtualizacao() {
		VersaoSistemaService service = new VersaoSistemaService();
		Date dataUltimaUpdateRealizada = service.findVersao(VersaoHelper.getVersao()).getDataAtualizacao();
		dialog = new AtualizarSistemaSimNaoDialog();
		int id = dialog.open();
		// Only return code 2 starts the update; any other result may show the countdown warning
		// instead.
		if (id == 2) {
			atualizar();
		} else if (dataUltimaUpdateRealizada.getTime() + 23L * 24 * 60 * 60 * 1000 < new Date().getTime()) {
			long dias = (new Date().getTime() - dataUltimaUpdateRealizada.getTime() - 23L * 24 * 60 * 60 * 1000) / (60 * 24 * 60 * 1000);
			dias = 7 - dias;
			MessageHelper.openWarning("O sistema será atualizado automaticamente em " + dias + " dias.");
		}
	}

	/**
	 * Requires dialog to have been set by showDialogAtualizacao, since the backup choice is read
	 * from it.
	 */
	public void atualizar() {
		if (dialog.isGerarBackup()) {
			BackupDB backup = new BackupDB(EmpresaHelper.getParametrosBackup().getCaminhoPadraoBackup(), FormaBackupEnum.AUTOMATICO, "Backup gerado antes de atualizar o sistema", false);
			// A failed backup stops the update, so the update never runs without the backup the
			// user asked for.
			if (!backup.gerarBackup().isOK()) {
				MessageHelper.openError("Erro ao gerar backup do banco de dados");
				log.error("Erro ao gerar backup do banco de dados, retornando sem buscar atualizações");
				return;
			}
		}
		P2Helper.checkForUpdates();
	}
}
