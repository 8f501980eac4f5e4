/*
 * Wraps a VersaoSistema for its editor, either the given one or a new empty one; getVersaoSistema
 * returns it and nothing replaces it.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.versao.VersaoSistema;

public class VersaoSistemaEditorInput extends VelvonorEditorInputAdapter {
	private VersaoSistema versao;

	public VersaoSistemaEditorInput(VersaoSistema versao) {
		super();
		this.versao = versao;
	}

	public VersaoSistemaEditorInput() {
		super();
		this.versao = new VersaoSistema();
	}

	public VersaoSistema getVersaoSistema() {
		return versao;
	}
	
	

}
