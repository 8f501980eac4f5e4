/*
 * Switches the logged-in company after a chain of checks, then refreshes the session state tied to
 * it. executeCommand stops if exactly one company is registered, if the selection dialog is
 * cancelled, or if the user has no access to the chosen company. It shows a notice when the user's
 * open register was opened on an earlier day. Only when a different company is chosen and the user
 * confirms does it set the new company and reload preferences, the open register, printing
 * parameters, blocking state, modules, the status line and the workbench checks, in a fixed order.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.StatusLineHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.internal.ApplicationWorkbenchWindowAdvisor;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.services.EmpresaService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import com.ibm.icu.text.DateFormat;

import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;

public class TrocarEmpresaCommand extends VelvonorCommand {

	private Logger log = Logger.getLogger(TrocarUsuarioCommand.class);

	@Override
	public void executeCommand() {
		List<Empresa> empresas = new EmpresaService().findAll();

		// With exactly one company registered there is none to switch to, so the user is told and
		// nothing changes.
		if (empresas.size() == 1) {
			log.warn("Não será possível trocar de empresa, pois não exitem outras empresas cadastradas");
			MessageHelper.openInformation("Não existem outras empresas");
			return;
		}

		Empresa empresaAtual = DialogHelper.openEmpresaSelectionDialog();

		if (empresaAtual == null) {
			return;
		}

		UsuarioService usuarioService = new UsuarioService();
		if (!usuarioService.isEmpresaLiberadoAcesso(UsuarioHelper.getUsuarioLogado(), empresaAtual)) {
			log.warn(
					"Não será trocado de empresa, pois o usuário não possui permissão para acessar a empresa selecionada");
			MessageHelper.openError("O usuário não possui permissão para acessar a empresa selecionada!");
			return;
		}

		Caixa caixa = CaixaHelper.getCaixaUsuarioLogado();
		if (caixa != null) {
			Calendar dataAbertura = Calendar.getInstance();
			dataAbertura.setTime(caixa.getDataAbertura());

			Calendar dataAtual = Calendar.getInstance();
			boolean aberto = true;

			// Only year, month and day are compared, so the time of day is ignored. A register
			// opened yesterday leaves aberto true and shows its opening date; one opened earlier
			// today sets aberto to false and shows nothing.
			if (dataAbertura.get(Calendar.YEAR) == dataAtual.get(Calendar.YEAR)
					&& dataAbertura.get(Calendar.MONTH) == dataAtual.get(Calendar.MONTH)
					&& dataAbertura.get(Calendar.DAY_OF_MONTH) == dataAtual.get(Calendar.DAY_OF_MONTH)) {
				aberto = false;
			}

			if (aberto) {
				NotifierHelper.notifyInfo("O caixa está aberto",
						"O caixa encontra-se aberto desde: " + DateFormat.getDateInstance().format(caixa.getDataAbertura()));
			}
		}

		// Choosing the current company does nothing; return YES_ID is taken as the user's confirmation.
		if (!empresaAtual.equals(EmpresaHelper.getEmpresaLogada())
				&& MessageHelper.openQuestionWarnYesNo(
						"Ao trocar de empresa todas as janelas serão fechadas. Deseja continuar?") == IDialogConstants.YES_ID) {
			log.info("Trocando de empresa...");

			// The new company is set before any refresh below, so those refreshes run against it.
			EmpresaHelper.setEmpresaLogada(empresaAtual);
			EmpresaHelper.atualizarEmpresaLogada();

			PreferenciaHelper.init();
			// The open register is looked up again for the same user, and the helper takes
			// whatever the service returns now.
			CaixaHelper.setCaixaUsuarioLogado(new CaixaService().findCaixaAberto(UsuarioHelper.getUsuarioLogado()));

			ParametroImpressaoHelper.atualizarParametroImpressao();

			StatusLineHelper.update();
			EntityManagerHelper.revertChanges();

			BloqueioSistemaHelper.validarBloqueioDesbloqueio();
			BloqueioSistemaHelper.consultarBloquearSistemaApiNotificacao();
			ModuloHelper.atualizarModulos();
			// This second update makes the status line also reflect the blocking and module state
			// refreshed just above.
			StatusLineHelper.update();
			
			// The workbench checks run last, once company, preferences, register and modules have
			// all been reloaded.
			ApplicationWorkbenchWindowAdvisor.doVerificacaoMenus();
			ApplicationWorkbenchWindowAdvisor.verificarApiHomologacao();
			ApplicationWorkbenchWindowAdvisor.verificarXmls();
			ApplicationWorkbenchWindowAdvisor.verificarBackupDocumentosFiscais();
		}
	}
}
