/*
 * Wraps a Departamento for its editor: either the one supplied or a new one assigned to the
 * company logged in at construction. Name and tooltip are fixed strings, and there is no setter.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;

public class DepartamentoEditorInput extends VelvonorEditorInputAdapter {
	
	private Departamento departamento;
	
	public DepartamentoEditorInput(Departamento departamento) {
		this.departamento = departamento;
	}

	public DepartamentoEditorInput() {
		departamento = new Departamento();
		departamento.setEmpresa(EmpresaHelper.getEmpresaLogada());
	}

	public Departamento getDepartamento() {
		return departamento;
	}

	@Override
	public String getName() {
		return "Editor de departamento";
	}

	@Override
	public String getToolTipText() {
		return "Departamento";
	}
}
