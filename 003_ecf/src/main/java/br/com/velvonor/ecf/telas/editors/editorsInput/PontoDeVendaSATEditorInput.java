/*
 * Keeps a CupomFiscal for a SAT sale screen inside a CupomFiscalViewModel, and getCupomFiscal and
 * setCupomFiscal delegate to it. Each constructor either wraps a given coupon or calls
 * novoCupomFiscal for a fresh one, optionally with an origemOrdemServico id. Equality is by
 * identity.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.CupomFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;

public class PontoDeVendaSATEditorInput extends VelvonorEditorInputAdapter {

	private CupomFiscalViewModel viewModel;
	private Long origemOrdemServico;
	
	public PontoDeVendaSATEditorInput(CupomFiscal cupomFiscal, Long origemOrdemServico) {
		viewModel = new CupomFiscalViewModel();
		setCupomFiscal(cupomFiscal);
		this.origemOrdemServico = origemOrdemServico;
	} 
	
	/**
	 * The Long is stored as origemOrdemServico, the same field the two-argument constructor fills.
	 */
	public PontoDeVendaSATEditorInput(Long editorOrigem) {
		viewModel = new CupomFiscalViewModel();
		viewModel.novoCupomFiscal();
		origemOrdemServico = editorOrigem;
	}
	
	public PontoDeVendaSATEditorInput(CupomFiscal cupomFiscal) {
		viewModel = new CupomFiscalViewModel();
		setCupomFiscal(cupomFiscal);
		origemOrdemServico = null;
	} 

	public PontoDeVendaSATEditorInput() {
		viewModel = new CupomFiscalViewModel();
		viewModel.novoCupomFiscal();
		origemOrdemServico = null;
	}

	public CupomFiscal getCupomFiscal() {
		return viewModel.getCupomFiscal();
	}

	/**
	 * Replaces only the coupon inside the view model; the view model object itself is kept.
	 */
	public void setCupomFiscal(CupomFiscal cupom) {
		viewModel.setCupomFiscal(cupom);
	}
	
	public Long getOrigemOrdemServico() {
		return origemOrdemServico;
	}

	public void setOrigemOrdemServico(Long origemOrdemServico) {
		this.origemOrdemServico = origemOrdemServico;
	}

	@Override
	public boolean equals(Object arg0) {
		// Only the same object counts as equal, as in PontoDeVendaNfcEditorInput, so a new SAT
		// input (a duplicated or given coupon) opens its own editor.
		if (arg0 == this) {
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
