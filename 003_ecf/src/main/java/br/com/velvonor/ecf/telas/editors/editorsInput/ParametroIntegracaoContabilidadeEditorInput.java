/*
 * Supplies the accounting-integration parameter editor with its ParametroIntegracaoContabilidade,
 * either passed in or resolved by the no-arg constructor. That constructor reuses the first stored
 * record and asks the view model for a new one only when the store is empty.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroIntegracaoContabilidadeViewModel;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao.ParametroIntegracaoContabilidade;

public class ParametroIntegracaoContabilidadeEditorInput extends VelvonorEditorInputAdapter {

	private ParametroIntegracaoContabilidade parametroIntegracao;

	public ParametroIntegracaoContabilidadeEditorInput(ParametroIntegracaoContabilidade parametroIntegracao) {
		this.parametroIntegracao = parametroIntegracao;
	}

	public ParametroIntegracaoContabilidadeEditorInput() {

		ParametroIntegracaoContabilidadeViewModel viewModel = new ParametroIntegracaoContabilidadeViewModel();

		// The choice depends only on whether findAll is empty. Any records after index 0 are not
		// reachable through this input.
		if (viewModel.findAll().isEmpty()) {
			this.parametroIntegracao = viewModel.novoParametroIntegracaoContabilidade();
		} else {
			this.parametroIntegracao = viewModel.findAll().get(0);
		}
	}

	public ParametroIntegracaoContabilidade getParametroIntegracao() {
		return parametroIntegracao;
	}

	@Override
	public String getName() {
		return "Editor de parâmetros de integração com a contabilidade";
	}

	@Override
	public String getToolTipText() {
		return "Parâmetros de integração com a contabilidade";
	}

}
