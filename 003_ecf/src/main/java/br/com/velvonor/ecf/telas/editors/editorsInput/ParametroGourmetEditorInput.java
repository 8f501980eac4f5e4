/*
 * Wraps the ParametroGourmet edited by the Gourmet parameter editor, taken from the caller or
 * resolved by the no-arg constructor from the view model, and gives the editor its title and
 * tooltip.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroGourmetViewModel;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmet;

public class ParametroGourmetEditorInput extends VelvonorEditorInputAdapter {

	private ParametroGourmet parametroGourmet;

	public ParametroGourmetEditorInput(ParametroGourmet parametroGourmet) {
		this.parametroGourmet = parametroGourmet;
	}

	public ParametroGourmetEditorInput() {
		// This instance is replaced in both branches below, so the field ends up holding the view
		// model's new record or the first stored one.
		this.parametroGourmet = new ParametroGourmet();
		ParametroGourmetViewModel parametroGourmetViewModel = new ParametroGourmetViewModel();
		// With no stored records the view model builds a new one; otherwise index 0 of findAll is
		// used.
		if(parametroGourmetViewModel.findAll().isEmpty()){
			this.parametroGourmet = parametroGourmetViewModel.novoParametroGourmet();
		} else{
			this.parametroGourmet = parametroGourmetViewModel.findAll().get(0);
		}
	}

	@Override
	public String getName() {
		return "Editor de Parâmetros do Gourmet";
	}

	@Override
	public String getToolTipText() {
		return "Parâmetros do Gourmet";
	}

	public ParametroGourmet getParametroGourmet() {
		return parametroGourmet;
	}

}
