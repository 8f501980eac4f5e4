/*
 * Wraps a Transportador for its editor, either the given one or a new empty one. There is no
 * setter, so the object is fixed once constructed.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;

public class TransportadorEditorInput extends VelvonorEditorInputAdapter {

	private Transportador transportador;

	public TransportadorEditorInput(Transportador transportador) {
		this.transportador = transportador;
	}

	public TransportadorEditorInput() {
		this.transportador = new Transportador();

	}
	
	
	public Transportador getTransportador() {
		return transportador;
	}

}
