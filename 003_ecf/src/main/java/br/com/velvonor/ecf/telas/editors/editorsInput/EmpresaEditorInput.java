/*
 * Holds a company (Empresa) for editing, either the one given or a new blank one, and returns
 * empty strings for name and tooltip.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

public class EmpresaEditorInput extends VelvonorEditorInputAdapter {

	private Empresa empresa;
		
	/**
	 * The new company is created without any further setup.
	 */
	public EmpresaEditorInput() {
		this.empresa = new Empresa();
	}

	public EmpresaEditorInput(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getName() {
		return "";
	}

	public String getToolTipText() {
		return "";
	}

	public Empresa getEmpresa() {
		return empresa;
	}

}
