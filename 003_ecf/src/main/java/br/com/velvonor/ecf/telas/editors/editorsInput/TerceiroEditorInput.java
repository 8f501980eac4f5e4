/*
 * Wraps a TerceiroCte for its editor, replaceable through the setter. The no-argument constructor
 * creates one already assigned to the company EmpresaHelper reports as logged in, used as is
 * without reloading.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.TerceiroCte;

public class TerceiroEditorInput  extends VelvonorEditorInputAdapter{
	
	private TerceiroCte terceiro;

	public TerceiroEditorInput(TerceiroCte terceiro) {
		super();
		this.terceiro = terceiro;
	}
	
	public TerceiroEditorInput() {
		super();
		this.terceiro = new TerceiroCte();
		this.terceiro.setEmpresa(EmpresaHelper.getEmpresaLogada());
	}

	public TerceiroCte getTerceiro() {
		return terceiro;
	}

	public void setTerceiro(TerceiroCte terceiro) {
		this.terceiro = terceiro;
	}

	
}
