/*
 * Wraps the Funcionario an editor opens. With no no-argument constructor the caller must supply
 * it, and equality stays Object identity.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;

/**
 * Entrada do editor de funcionário.
 */
public class FuncionarioEditorInput extends VelvonorEditorInputAdapter {

	private Funcionario funcionario;

	public FuncionarioEditorInput(Funcionario funcionario) {
		this.funcionario = funcionario;
	}

	public Funcionario getFuncionario() {
		return funcionario;
	}
}
