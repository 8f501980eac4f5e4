/*
 * Opens the OrdemServicoEditor only when ValidatorHelper.validarAberturaEditorOrdemServico returns
 * true. The editor input wraps an OrdemServico set beforehand through setOrdemServico, or is blank
 * when none was set.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrdemServicoEditorInput;

public class OpenOrdemServicoCommand extends VelvonorCommand {
	/**
	 * Stays null unless setOrdemServico is called before executeCommand. Null selects the
	 * no-argument editor input.
	 */
	private OrdemServico ordemServico;

	@Override
	public void executeCommand() {
		if (ValidatorHelper.validarAberturaEditorOrdemServico()) {
			EditorHelper.abrirEditor(ordemServico != null ? new OrdemServicoEditorInput(ordemServico) : new OrdemServicoEditorInput(), "br.com.velvonor.ecf.telas.editors.OrdemServicoEditor");
		}
	}

	public void setOrdemServico(OrdemServico ordemServico) {
		this.ordemServico = ordemServico;
	}
}
