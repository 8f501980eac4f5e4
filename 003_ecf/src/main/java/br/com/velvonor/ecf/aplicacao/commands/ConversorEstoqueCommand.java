/*
 * Opens the stock-converter dialog, except when the fiscal-document issuer module is present; then
 * it does nothing.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.telas.dialogs.ConversorEstoqueDialog;

public class ConversorEstoqueCommand extends VelvonorCommand {

	@Override
	public void executeCommand() {
		if (ModuloHelper.containsEmissorDocumentoFiscal()) {
			return;
		}
		new ConversorEstoqueDialog().open();
	}

}
