/*
 * Wraps one Preferencia for a preferences editor, using an empty one when none is given.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;

public class PreferenciasEditorInput extends VelvonorEditorInputAdapter {

	/**
	 * Either constructor replaces this initial object.
	 */
	private Preferencia preferencia = new Preferencia();
	
	public PreferenciasEditorInput(Preferencia preferencia) {
		this.preferencia = preferencia;
	}

	public PreferenciasEditorInput() {
		this.preferencia = new Preferencia();
	}

	public Preferencia getPreferencia() {
		return preferencia;
	}

	public void setPreferencia(Preferencia preferencia) {
		this.preferencia = preferencia;
	}

	@Override
	public boolean equals(Object arg0) {
		if (arg0 instanceof PreferenciasEditorInput ) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
			assert false : "hashCode not designed";
			return 42;
	} 
}
