/*
 * Editor input for a driver (Motorista). It wraps the given driver or creates one bound to the
 * logged-in company, and the setter replaces the held driver without assigning any company.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;

public class MotoristaEditorInput extends VelvonorEditorInputAdapter {

	private Motorista motorista;

	public MotoristaEditorInput(Motorista motorista) {
		this.motorista = motorista;
	}

	public MotoristaEditorInput() {
		this.motorista = new Motorista();
		this.motorista.setEmpresa(EmpresaHelper.getEmpresaLogada());
	}

	public Motorista getMotorista() {
		return motorista;
	}

	public void setMotorista(Motorista motorista) {
		this.motorista = motorista;
	}
	
}
