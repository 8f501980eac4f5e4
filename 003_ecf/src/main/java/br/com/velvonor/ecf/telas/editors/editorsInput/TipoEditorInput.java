/*
 * Wraps a Tipo for its editor, creating an empty one when none is given. getName and
 * getToolTipText return fixed texts, not values from the Tipo.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.tipo.Tipo;

public class TipoEditorInput extends VelvonorEditorInputAdapter {

	private Tipo tipo;

	public TipoEditorInput(Tipo tipo) {
		this.tipo = tipo;
	}
	
	public TipoEditorInput() {
		this.tipo = new Tipo();
	}

	@Override
	public String getName() {
		return "TIpo";
	}

	@Override
	public String getToolTipText() {
		return "Tipo";
	}

	public Tipo getTipo() {
		return tipo;
	}
	
	
}
