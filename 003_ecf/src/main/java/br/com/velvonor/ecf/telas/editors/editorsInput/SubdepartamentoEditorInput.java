/*
 * Wraps a Subdepartamento for its editor; a new one is created already assigned to the logged
 * company.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;

public class SubdepartamentoEditorInput  extends VelvonorEditorInputAdapter{
	
	private Subdepartamento subddepartamento;

	public SubdepartamentoEditorInput(Subdepartamento subddepartamento) {
		this.subddepartamento = subddepartamento;
	}

	/**
	 * The company object from EmpresaHelper is set directly, not reloaded through EmpresaService
	 * as TaraEditorInput does.
	 */
	public SubdepartamentoEditorInput() {
		this.subddepartamento = new Subdepartamento();
		subddepartamento.setEmpresa(EmpresaHelper.getEmpresaLogada());
	}

	public Subdepartamento getSubdepartamento() {
		return subddepartamento;
	}

	
	
	
}
