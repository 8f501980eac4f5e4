/*
 * Editor input for an Origem record. A new one is created bound to the logged-in company, while an
 * existing one is kept as given and can be replaced through the setter.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;

public class OrigemEditorInput extends VelvonorEditorInputAdapter {

	private Origem origem;

	public OrigemEditorInput(Origem origem) {
		this.origem = origem;
	}

	public OrigemEditorInput() {
		this.origem = new Origem();
		origem.setEmpresa(EmpresaHelper.getEmpresaLogada());
	}

	public Origem getOrigem() {
		return origem;
	}

	public void setOrigem(Origem origem) {
		this.origem = origem;
	}

}
