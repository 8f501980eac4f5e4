/*
 * Wraps a UnidadeMedida for its editor, either the given one or a new empty one. It is exposed
 * only through getUnidadeMedida, with no way to replace it.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;

public class UnidadeMedidaEditorInput  extends VelvonorEditorInputAdapter {
	
	private UnidadeMedida unidadeMedida;

	public UnidadeMedidaEditorInput(UnidadeMedida unidadeMedida) {
		super();
		this.unidadeMedida = unidadeMedida;
	}

	public UnidadeMedidaEditorInput() {
		this.unidadeMedida = new UnidadeMedida();
	}

	public UnidadeMedida getUnidadeMedida() {
		return unidadeMedida;
	}

	
	
}
