/*
 * Holds the ParametroImpressao that a printing-parameter editor edits, resolved from the view
 * model when none is given. The setter lets the editor swap the held object.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroImpressaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.impressao.ParametroImpressao;

public class ParametroImpressaoEditorInput extends VelvonorEditorInputAdapter {

	private ParametroImpressao parametroImpressao;

	public ParametroImpressaoEditorInput(ParametroImpressao parametroImpressao) {
		this.parametroImpressao = parametroImpressao;
	}

	public ParametroImpressaoEditorInput() {
		ParametroImpressaoViewModel viewModel = new ParametroImpressaoViewModel();

		// An empty findAll yields a new record from the view model; otherwise the first record in
		// findAll order is edited.
		if (viewModel.findAll().isEmpty()){
			parametroImpressao = viewModel.novoParametroImpressao();
		}else{
			parametroImpressao = viewModel.findAll().get(0);
		}
	}

	public ParametroImpressao getParametroImpressao() {
		return parametroImpressao;
	}

	public void setParametroImpressao(ParametroImpressao parametroImpressao) {
		this.parametroImpressao = parametroImpressao;
	}

}
