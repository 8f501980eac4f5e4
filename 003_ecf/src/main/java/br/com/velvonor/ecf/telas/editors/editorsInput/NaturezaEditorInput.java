/*
 * Editor input for a Natureza record. The no-arg constructor creates one already tied to the
 * logged-in company, while the other constructor and the setter take the object exactly as given.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;

public class NaturezaEditorInput extends VelvonorEditorInputAdapter {

	private Natureza natureza;

	public NaturezaEditorInput(Natureza natureza) {
		this.natureza = natureza;
	}

	public NaturezaEditorInput() {
		this.natureza = new Natureza();
		natureza.setEmpresa(EmpresaHelper.getEmpresaLogada());
	}

	public Natureza getNatureza() {
		return natureza;
	}

	public void setNatureza(Natureza natureza) {
		this.natureza = natureza;
	}

}
