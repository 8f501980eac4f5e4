package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;

/**
 * Entrada do editor que mostra um CF-e SAT.
 */
public class EmitirCFeSATEditorInput extends VelvonorEditorInputAdapter {

	private CupomFiscal cupomFiscal;

	/**
	 * There is no equals override, so two inputs for the same coupon stay distinct.
	 */
	public EmitirCFeSATEditorInput(CupomFiscal cupomFiscal) {
		this.cupomFiscal = cupomFiscal;
	}

	public CupomFiscal getCupomFiscal() {
		return cupomFiscal;
	}
}
