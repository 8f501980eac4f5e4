/*
 * Sends the previous month's fiscal documents to the accounting email set in the backup
 * parameters. When no usable accounting address is stored, it first asks the user to pick
 * addresses. The first pick is saved as the accounting email and the rest as extra backup emails;
 * if nothing is picked, it stops with a warning. It then builds BackupDocumentosFiscaisManager
 * with a title naming the company and the date range, notifies the user and starts the backup.
 * Database rollbacks and any other failure are logged and shown in an error dialog.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.backup.BackupDocumentosFiscaisManager;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmailHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroBackupViewModel;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.backup.ParametroBackup;
import br.com.velvonor.ecf.dominio.modelo.preferencia.EmailsBackup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.RollbackException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class BackupMensalCommand extends VelvonorCommand {

	private Logger log = Logger.getLogger(BackupMensalCommand.class);

	@Override
	public void executeCommand() {

		try {

			ParametroBackup parametroBackup = EmpresaHelper.getParametrosBackup();
			ParametroBackupViewModel parametroViewModel = new ParametroBackupViewModel();
			List<EmailsBackup> emailsBackup = new ArrayList<>();

			// Starts from the internet date and steps back one month. For example, 31 March
			// becomes 28 or 29 February because Calendar clamps the day, and the first and last
			// day of that month then give the range 1 February to 28 or 29 February.
			Calendar c = Calendar.getInstance();
			c.setTime(DateHelper.buscarDataHoraInternet());
			c.add(Calendar.MONTH, -1);

			// An empty address, or one containing the domain text tested here, counts as not
			// configured and triggers the address selection below.
			if (StringUtils.isEmpty(parametroBackup.getEmailContabilidade())
					|| parametroBackup.getEmailContabilidade().contains("fornecedor.example")) {

				List<String> emails = EmailHelper.selecionarEmail(null, null);

				if (emails == null || emails.isEmpty()) {
					MessageHelper
							.openWarning("Não é possível enviar o backup para a contabilidade, atualmente não existe"
									+ " nenhum e-mail cadastrado na tela de parâmetro de backup. "
									+ "Cadastre e tente novamente!");
					return;
				}

				// The first pick becomes the accounting address and is removed, so the loop turns
				// only the remaining picks into EmailsBackup entries, skipping null or empty ones.
				parametroBackup.setEmailContabilidade(emails.get(0));
				emails.remove(0);

				for (String email : emails) {
					if (email != null && !StringUtils.isEmpty(email)) {
						EmailsBackup tempEmail = new EmailsBackup("", email, "", EmpresaHelper.getParametrosBackup());
						emailsBackup.add(tempEmail);
					}
				}

				parametroBackup.setListaEmailsBackup(emailsBackup);
				parametroViewModel.setParametroBackup(parametroBackup);
				parametroViewModel.salvar();
			}

			Date dataFinal = DateHelper.getUltimoDiaMes(c.getTime());
			Date dataInicial = DateHelper.getPrimeiroDiaMes(c.getTime());

			// The recipient and the XML-only flag are read again from EmpresaHelper rather than
			// from the local parametroBackup. The two true flags sit in the copy and list
			// positions of the constructor, matching the order used by BackupCommand.
			BackupDocumentosFiscaisManager bkpManager = new BackupDocumentosFiscaisManager(
					EmpresaHelper.getParametrosBackup().getEmailContabilidade(),
					new StringBuilder().append("Backup dos documentos fiscais ")
							.append(EmpresaHelper.getEmpresaLogada().getRazaoSocial()).append(" de ")
							.append(FormatterHelper.formatDate(dataInicial)).append(" até ")
							.append(FormatterHelper.formatDate(dataFinal)).toString(),
					true, true, EmpresaHelper.getParametrosBackup().isBackupApenasXML(), dataInicial, dataFinal,
					"Backup dos documentos fiscais para contabilidade", PropertiesHelper.CAMINHO_BACKUP_DOCFISCAL);
			NotifierHelper.notifySuccess("Documentos fiscais",
					"Backup sendo gerado e será enviado para o(s) email(s) informado(s)");
			bkpManager.verificarBackupAutomatico();
		} catch (RollbackException e) {
			SQLException ex = ExceptionHelper.getNextException(e);
			log.error("Erro ao cadastrar/atualizar no banco.", ex == null ? e : ex);
			MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar Nota Fiscal no banco. ",
					ex == null ? e.getMessage() : ex.getMessage(), ExceptionHelper.getStackTrace(e));
		} catch (Exception e) {
			log.error("Erro ao gerar backup automático. ", e);
			MessageHelper.openErrorStatus("Erro ao gerar backup automático. ", e.getMessage(),
					ExceptionHelper.getStackTrace(e));
		}
	}
}
