package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.telas.dialogs.ImpressaoEtiquetaDialog;

import java.util.List;

/**
 * Abre a impressão de etiquetas de produtos: pelo menu, vazia; a partir de uma nota de compra,
 * com os itens da nota (quantidade 1 por produto marcada).
 */
public class ImpressaoEtiquetaCommand extends VelvonorCommand {

	private final List<ItemNotaFiscalEntrada> itens;

	public ImpressaoEtiquetaCommand() {
		this(null);
	}

	public ImpressaoEtiquetaCommand(List<ItemNotaFiscalEntrada> itens) {
		this.itens = itens;
	}

	@Override
	public void executeCommand() {
		if (itens == null) {
			new ImpressaoEtiquetaDialog().open();
		} else {
			new ImpressaoEtiquetaDialog(itens, true).open();
		}
	}
}
