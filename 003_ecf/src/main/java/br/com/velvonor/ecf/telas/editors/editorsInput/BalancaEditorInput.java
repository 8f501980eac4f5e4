/*
 * Holds the Balanca being edited: the one passed in, stored even if null, or a new empty one.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.balanca.Balanca;

public class BalancaEditorInput extends VelvonorEditorInputAdapter {

	private Balanca balanca;
	
	public BalancaEditorInput(Balanca balanca){
		this.balanca = balanca;
	}

	public BalancaEditorInput() {
		balanca = new Balanca();
	}

	public Balanca getBalanca() {
		return balanca;
	}
	
	
	
}
