/*
 * Editor input for nutritional information. The no-arg constructor prepares a new record for the
 * logged-in company and numbers it with the next code from the view model. The other constructor
 * wraps an existing record unchanged.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.InformacaoNutricionalViewModel;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.InformacaoNutricional;

public class InformacaoNutricionalEditorInput extends VelvonorEditorInputAdapter {

	private InformacaoNutricional informacaoNutricional;

	public InformacaoNutricionalEditorInput() {
		this.informacaoNutricional = new InformacaoNutricional();
		this.informacaoNutricional.setEmpresa(EmpresaHelper.getEmpresaLogada());
		// The code is taken when the input is built, before the record is saved anywhere.
		this.informacaoNutricional.setCodigo(new InformacaoNutricionalViewModel().getProximoCodigo());
	}

	public InformacaoNutricionalEditorInput(InformacaoNutricional informacaoNutricional) {
		this.informacaoNutricional = informacaoNutricional;
	}

	public InformacaoNutricional getInformacaoNutricional() {
		return informacaoNutricional;
	}

	public void setInformacaoNutricional(InformacaoNutricional informacaoNutricional) {
		this.informacaoNutricional = informacaoNutricional;
	}

}
