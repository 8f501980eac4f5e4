/*
 * Opens the bank movement dialog. It edits the movement set through setMovimentacaoBancaria when
 * one was given, and starts a new one otherwise.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.telas.dialogs.MovimentacaoBancariaDialog;

public class OpenMovimentacaoBancariaDialogCommand extends VelvonorCommand {

    private MovimentacaoBancaria movimentacaoBancaria;

    @Override
    public void executeCommand() {
        MovimentacaoBancariaDialog dialog;
        // A null movement, the default, selects the no-argument dialog constructor.
        if (movimentacaoBancaria != null) {
            dialog = new MovimentacaoBancariaDialog(movimentacaoBancaria);
        } else {
            dialog = new MovimentacaoBancariaDialog();
        }
        dialog.open();
    }

    public MovimentacaoBancaria getMovimentacaoBancaria() {
        return movimentacaoBancaria;
    }

    public void setMovimentacaoBancaria(MovimentacaoBancaria movimentacaoBancaria) {
        this.movimentacaoBancaria = movimentacaoBancaria;
    }
}
