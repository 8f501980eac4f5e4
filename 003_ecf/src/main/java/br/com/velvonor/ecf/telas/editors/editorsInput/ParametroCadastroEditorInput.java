/*
 * Carries a ParametroCadastro for an editor, and its no-arg constructor does no lookup, starting
 * from a new ParametroCadastro.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;

public class ParametroCadastroEditorInput extends VelvonorEditorInputAdapter {

	/**
	 * Both constructors overwrite this initializer, so the getter returns whatever was passed in,
	 * even null.
	 */
	private ParametroCadastro parametroCadastro = new ParametroCadastro();

	public ParametroCadastroEditorInput(ParametroCadastro parametroCadastro) {
		this.parametroCadastro = parametroCadastro;
	}

	public ParametroCadastroEditorInput() {
		parametroCadastro = new ParametroCadastro();
	}

	public ParametroCadastro getParametroCadastro() {
		return parametroCadastro;
	}

	public void setParametroCadastro(ParametroCadastro parametroCadastro) {
		this.parametroCadastro = parametroCadastro;
	}
}
