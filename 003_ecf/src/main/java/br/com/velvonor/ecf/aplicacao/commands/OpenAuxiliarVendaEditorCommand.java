/*
 * Opens the auxiliary-sale editor only after several gates pass: module checks, a role permission,
 * the auxiliary-sale financial preference and an open cash register. An AuxiliarVenda, an origin
 * order id and an origin flag can be set through the constructors or setters. They are passed into
 * the editor input only when a sale is set; otherwise an empty input is used.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.PreferenciaFinanceiraViewModel;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.AuxiliarVendaEditorInput;

import org.eclipse.core.runtime.Status;

public class OpenAuxiliarVendaEditorCommand extends VelvonorCommand {

	private AuxiliarVenda auxiliarVenda;
	/**
	 * Null unless given to the constructor or the setter, and it reaches the editor only when
	 * auxiliarVenda is also set.
	 */
	private Long origemOrdemServico;
	private Boolean isOrigem = false;

	public OpenAuxiliarVendaEditorCommand() {
		this.origemOrdemServico = null;
		this.isOrigem = false;
	}

	public OpenAuxiliarVendaEditorCommand(Long origemOrdemServico) {
		this.origemOrdemServico = origemOrdemServico;
		this.isOrigem = false;
	}

	@Override
	public void executeCommand() {

		// Runs only when neither the Consulta module nor the fiscal-document-emitter module is
		// present and the gourmet parameters validate. If any of the three fails, nothing happens
		// and no message is shown.
		if (!ModuloHelper.containsConsulta() && !ModuloHelper.containsEmissorDocumentoFiscal() && ValidatorHelper.validarParametrosGourmet()) {

			if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoVendaAbrirAuxiliarVenda()) {

				try {

					// When the preference is not OK, the preference dialog opens on a new, unsaved
					// AuxiliarVenda. Cancelling it aborts; any other status continues to the
					// register check.
					if (!PreferenciaHelper.isOKPreferenciaFinanceiraAuxiliarVenda()) {
						PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
						AuxiliarVenda aux = new AuxiliarVenda();
						if (prefViewModel.openDialog(aux) == Status.CANCEL_STATUS) {
							return;
						}
					}

					// A false result returns before the editor opens, so the editor is reached
					// only after abrirCaixa returns true.
					if (!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir um auxiliar de venda.")) {
						return;
					}

				} catch (PreferenciasInvalidasException ex) {
					// A PreferenciasInvalidasException from any step in the try shows this dialog
					// and skips the editor.
					new ErroDialog(ex.getMessage()).setMensagem("Erro ao abrir Auxiliar de Vendas").open();
					return;
				}

				// With no sale set, the no-arg input is used, and origemOrdemServico and isOrigem
				// are ignored.
				EditorHelper.abrirEditor(auxiliarVenda != null ? new AuxiliarVendaEditorInput(auxiliarVenda, origemOrdemServico, isOrigem) : new AuxiliarVendaEditorInput(),
						"br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor");
			}
		}
	}

	/**
	 * Sets the sale and the origin flag together; both stay on this instance for later executions.
	 */
	public void setAuxiliarVenda(AuxiliarVenda auxiliarVenda, boolean isOrigem) {
		this.auxiliarVenda = auxiliarVenda;
		this.isOrigem = isOrigem;
	}

	public Long getOrigemOrdemServico() {
		return origemOrdemServico;
	}

	public void setOrigemOrdemServico(Long origemOrdemServico) {
		this.origemOrdemServico = origemOrdemServico;
	}

	public Boolean getIsOrigem() {
		return isOrigem;
	}

	public void setIsOrigem(Boolean isOrigem) {
		this.isOrigem = isOrigem;
	}

}
