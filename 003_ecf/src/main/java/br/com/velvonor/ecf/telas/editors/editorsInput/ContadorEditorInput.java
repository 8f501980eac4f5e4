/*
 * Holds the Contador that an editor opens; the no-argument constructor supplies a fresh Contador.
 * Equality is Object identity, because neither this class nor its base overrides equals.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.contador.Contador;

/**
 * Entrada do editor de contador; sem contador, um contador novo.
 */
public class ContadorEditorInput extends VelvonorEditorInputAdapter {

	private Contador contador;

	public ContadorEditorInput(Contador contador) {
		this.contador = contador;
	}

	/**
	 * A new Contador, so an editor opened with this input always starts from an unsaved record.
	 */
	public ContadorEditorInput() {
		this.contador = new Contador();
	}

	public Contador getContador() {
		return contador;
	}

	public void setContador(Contador contador) {
		this.contador = contador;
	}
}
