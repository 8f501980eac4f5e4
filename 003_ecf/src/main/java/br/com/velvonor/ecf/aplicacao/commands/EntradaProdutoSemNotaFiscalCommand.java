/*
 * Opens the dialog for stock entry without an invoice. The dialog is prefilled with an invoice
 * item when one was set on the command beforehand, and opens empty otherwise.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.telas.dialogs.EntradaProdutoSemNotaFiscalDialog;

public class EntradaProdutoSemNotaFiscalCommand extends VelvonorCommand {

	/**
	 * Filled only through the setter and null until then; the null case selects the empty dialog.
	 */
	private ItemNotaFiscalEntrada itemNotaEntrada;

	@Override
	public void executeCommand() {
		if (itemNotaEntrada != null)
			new EntradaProdutoSemNotaFiscalDialog(itemNotaEntrada).open();
		else
			new EntradaProdutoSemNotaFiscalDialog().open();
	}
	
	public ItemNotaFiscalEntrada getItemNotaEntrada() {
		return itemNotaEntrada;
	}
	
	public void setItemNotaEntrada(ItemNotaFiscalEntrada itemNotaEntrada) {
		this.itemNotaEntrada = itemNotaEntrada;
	}

}
