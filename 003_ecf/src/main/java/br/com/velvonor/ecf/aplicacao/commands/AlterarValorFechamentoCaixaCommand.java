/*
 * Corrects the recorded value of a cash-register opening or closing. It may first require a
 * password, then asks which of the two to correct and opens the edit dialog. After a confirmed
 * closing correction it regenerates the cash summary report.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowResumoDeCaixaCommand;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.telas.dialogs.AlterarValorFechamentoCaixaDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.wb.swt.ResourceManager;

public class AlterarValorFechamentoCaixaCommand extends VelvonorCommand {

	private static Logger log = Logger.getLogger(AlterarValorFechamentoCaixaCommand.class);

	public AlterarValorFechamentoCaixaCommand() {
	}

	@Override
	public void executeCommand() {

		// The password is requested only when the logged-in company's preference asks for it; if
		// the password dialog does not end with OK, nothing is changed.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaAlterarValorFechamentoCaixa()) {

			SolicitacaoSenhaDialog dialogSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.ALTERAR_VALOR_FECHAMENTO_CAIXA);
			if (dialogSenha.open() != Dialog.OK) {
				return;
			}
		}

		boolean isFechamento = false;
		int result = MessageHelper.openQuestionCustom("Deseja corrigir uma abertura ou fechamento de caixa?", "Abertura   ", ResourceManager.getPluginImage("caixa/cofre16.png"), "Fechamento",
				ResourceManager.getPluginImage("caixa/fechamentoCaixa16.png"), "Cancelar   ", ResourceManager.getPluginImage("assets/cancelar16.png"), 100);


		// 1001 selects closing and 1002 aborts; any other result continues with isFechamento
		// false, which means opening.
		if (result == 1001) {
			isFechamento = true;

		} else if (result == 1002) {	
			return;
		}

		AlterarValorFechamentoCaixaDialog dialog = new AlterarValorFechamentoCaixaDialog(isFechamento);
		int retDialog = dialog.open();
		// The report is produced only for closings, using the register that the dialog returns.
		if (retDialog == Dialog.OK && isFechamento) {

			log.info("Gerando relatório do resumo de caixa");

			try {
				ShowResumoDeCaixaCommand command = new ShowResumoDeCaixaCommand(dialog.getCaixa());
				command.execute();			
			} catch (Exception e) {
				// A report failure is only logged, so the correction already saved by the dialog
				// stays in place.
				log.info("Ocorreu um erro ao gerar o relatório do resumo de caixa", e);
			}
		}
	}
}
