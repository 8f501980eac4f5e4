/*
 * Editor input carrying one Seguradora: either the one passed in or, with the no-argument
 * constructor, a newly created instance.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.seguradora.Seguradora;

public class SeguradoraEditorInput extends VelvonorEditorInputAdapter {

	private Seguradora seguradora;

	public SeguradoraEditorInput(Seguradora seguradora) {
		this.seguradora = seguradora;
	}

	public SeguradoraEditorInput() {
		seguradora = new Seguradora();
	}

	public Seguradora getSeguradora() {
		return seguradora;
	}
}
