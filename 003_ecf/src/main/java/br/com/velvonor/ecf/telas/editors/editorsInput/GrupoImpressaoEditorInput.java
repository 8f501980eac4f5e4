/*
 * Holds a print group (GrupoImpressao), either given or newly created. There is no setter, so the
 * held object stays the same after construction.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;

public class GrupoImpressaoEditorInput extends VelvonorEditorInputAdapter {

	private GrupoImpressao grupoImpressao;

	public GrupoImpressaoEditorInput(GrupoImpressao grupoImpressao) {
		this.grupoImpressao = grupoImpressao;
	}

	public GrupoImpressaoEditorInput() {
		this.grupoImpressao = new GrupoImpressao();
	}

	public GrupoImpressao getGrupoImpressao() {
		return grupoImpressao;
	}

}
