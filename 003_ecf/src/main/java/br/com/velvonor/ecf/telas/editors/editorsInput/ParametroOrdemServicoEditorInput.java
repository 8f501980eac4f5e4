/*
 * Wraps the ParametroOrdemServico edited by the service-order parameter editor, taken from the
 * caller or resolved by the no-arg constructor through the view model, and supplies the editor's
 * title and tooltip.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroOrdemServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ParametroOrdemServico;

public class ParametroOrdemServicoEditorInput extends VelvonorEditorInputAdapter {

	private ParametroOrdemServico parametroOrdemServico;

	public ParametroOrdemServicoEditorInput(ParametroOrdemServico parametroOrdem) {
		this.parametroOrdemServico = parametroOrdem;
	}

	public ParametroOrdemServicoEditorInput() {
		ParametroOrdemServicoViewModel ordemServicoViewModel = new ParametroOrdemServicoViewModel();

		// If no records are stored, newParametroOrdemServico provides one; otherwise the first
		// record that findAll returns is edited.
		if (ordemServicoViewModel.findAll().isEmpty()){
			this.parametroOrdemServico = ordemServicoViewModel.newParametroOrdemServico();
		}else
			this.parametroOrdemServico = ordemServicoViewModel.findAll().get(0);
	}

	@Override
	public String getName() {
		return "Editor de Parãmetros de Ordem de Serviço";
	}

	@Override
	public String getToolTipText() {
		return "Parâmetros de Ordem de Serviço";
	}

	public ParametroOrdemServico getParametroOrdemServico() {
		return parametroOrdemServico;
	}

}
