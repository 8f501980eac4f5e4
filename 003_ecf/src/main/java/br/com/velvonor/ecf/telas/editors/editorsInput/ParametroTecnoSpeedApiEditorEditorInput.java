/*
 * Holds the ParametroTecnoSpeedApi edited by the TecnoSpeed integration editor, either passed in
 * or resolved by the no-arg constructor. That constructor takes the first record from the view
 * model, or a new one when none is stored. The setter lets the editor replace the held object, and
 * the overrides give the title and tooltip.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroTecnoSpeedApiViewModel;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.tecnospeed.ParametroTecnoSpeedApi;

public class ParametroTecnoSpeedApiEditorEditorInput extends VelvonorEditorInputAdapter {

	private ParametroTecnoSpeedApi parametroTecnoSpeed;

	public ParametroTecnoSpeedApiEditorEditorInput(ParametroTecnoSpeedApi parametroTecnoSpeed) {
		this.parametroTecnoSpeed = parametroTecnoSpeed;
	}

	public ParametroTecnoSpeedApiEditorEditorInput() {

		ParametroTecnoSpeedApiViewModel viewModel = new ParametroTecnoSpeedApiViewModel();

		// An empty findAll leads to novoParametroApiTecnoSpeed; otherwise index 0 of the list is
		// edited.
		if (viewModel.findAll().isEmpty()) {
			this.parametroTecnoSpeed = viewModel.novoParametroApiTecnoSpeed();
		} else {
			this.parametroTecnoSpeed = viewModel.findAll().get(0);
		}
	}

	public ParametroTecnoSpeedApi getParametroTecnoSpeed() {
		return parametroTecnoSpeed;
	}

	public void setParametroTecnoSpeed(ParametroTecnoSpeedApi parametroTecnoSpeed) {
		this.parametroTecnoSpeed = parametroTecnoSpeed;
	}

	@Override
	public String getName() {
		return "Editor de Parâmetros da TecnoSpeed";
	}

	@Override
	public String getToolTipText() {
		return "Parâmetros de Integração com a TecnoSpeed";
	}

}
