/*
 * Holds a brand (Marca). A brand created here starts bound to the logged-in company, and there is
 * no setter to replace it.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;

public class MarcaEditorInput extends VelvonorEditorInputAdapter {

	private Marca marca;

	public MarcaEditorInput(Marca marca) {
		this.marca = marca;
	}

	public MarcaEditorInput() {
		this.marca = new Marca();
		marca.setEmpresa(EmpresaHelper.getEmpresaLogada());
	}

	public Marca getMarca() {
		return marca;
	}

}
