/*
 * Holds a card machine (MaquinaCartao), either the one passed in or a new blank one, and offers a
 * setter to replace it later.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;

public class MaquinaCartaoEditorInput extends VelvonorEditorInputAdapter {

	private MaquinaCartao maquinaCartao;

	public MaquinaCartaoEditorInput(MaquinaCartao maquinaCartao) {
		this.maquinaCartao = maquinaCartao;
	}

	/**
	 * A new machine gets no company assigned here.
	 */
	public MaquinaCartaoEditorInput() {
		this.maquinaCartao = new MaquinaCartao();
	}

	public MaquinaCartao getMaquinaCartao() {
		return maquinaCartao;
	}

	public void setMaquinaCartao(MaquinaCartao maquinaCartao) {
		this.maquinaCartao = maquinaCartao;
	}

}
