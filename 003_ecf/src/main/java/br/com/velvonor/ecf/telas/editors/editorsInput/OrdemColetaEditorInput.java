/*
 * Holds a collection order (OrdemColeta), either given or newly created with no further setup, and
 * has no setter.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.ordemcoleta.OrdemColeta;

public class OrdemColetaEditorInput extends VelvonorEditorInputAdapter {

	private OrdemColeta ordemColeta;
		
	public OrdemColetaEditorInput(OrdemColeta ordemColeta) {
		this.ordemColeta = ordemColeta;
	}
		
	public OrdemColetaEditorInput() {
		this.ordemColeta = new OrdemColeta();
	}

	public OrdemColeta getOrdemColeta() {
		return ordemColeta;
	}
		
}
