package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.telas.dialogs.ReajusteTotalEstoqueDialog;
import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * Asks for confirmation before the full stock readjustment, which zeroes products that are not
 * listed.
 */
public class OpenReajusteTotalEstoqueCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		// The dialog opens only when the helper returns YES_ID; any other answer does nothing.
		if (MessageHelper.openQuestionWarnYesNo("Ao realizar o reajuste total de estoque as quantidades dos produtos serão alteradas.\nOs produtos não informados TERÃO SUA QUANTIDADE ZERADA!\n\nDeseja realmente prosseguir?") == IDialogConstants.YES_ID) {
			new ReajusteTotalEstoqueDialog().open();
		}
	}
}
