/*
 * Carries an AuxiliarVenda to its editor, plus an origin service-order id and an isOrigem flag.
 * Every constructor guarantees a non-null record: a null argument or no argument makes
 * AuxiliarVendaViewModel supply a new one. The one-argument and no-argument paths reset the id to
 * null and the flag to false. Only the three-argument constructor sets them, and setters can
 * change them later.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.viewmodel.AuxiliarVendaViewModel;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;

public class AuxiliarVendaEditorInput extends VelvonorEditorInputAdapter {

	private AuxiliarVenda auxiliarVenda;
	private boolean isOrigem = false;
	private Long origemOrdemServico;
	
	public AuxiliarVendaEditorInput(AuxiliarVenda auxiliarVenda) {
		// There is no setter for the record, so after this check getAuxiliarVenda never returns
		// null.
		if(auxiliarVenda != null){
			this.auxiliarVenda = auxiliarVenda;
		}else{
			this.auxiliarVenda = new AuxiliarVendaViewModel().novoAuxiliarVenda();
		}
		origemOrdemServico = null;
		isOrigem = false;
	}
	
	public AuxiliarVendaEditorInput(AuxiliarVenda auxiliarVenda, Long origemOrdemServico, boolean isOrigem) {
		if(auxiliarVenda != null){
			this.auxiliarVenda = auxiliarVenda;
		}else{
			this.auxiliarVenda = new AuxiliarVendaViewModel().novoAuxiliarVenda();
		}
		this.origemOrdemServico = origemOrdemServico;
		this.isOrigem = isOrigem;
	}
	
	public AuxiliarVendaEditorInput() {
		novoAuxiliarVenda();
	}

	/**
	 * Used by the no-argument constructor; it assigns all three fields in one place.
	 */
	private void novoAuxiliarVenda() {
		this.auxiliarVenda = new AuxiliarVendaViewModel().novoAuxiliarVenda();
		origemOrdemServico = null;
		isOrigem = false;
	}


	/**
	 * @return the isOrigem
	 */
	public boolean isOrigem() {
		return isOrigem;
	}

	/**
	 * @param isOrigem the isOrigem to set
	 */
	public void setOrigem(boolean isOrigem) {
		this.isOrigem = isOrigem;
	}

	public AuxiliarVenda getAuxiliarVenda(){
		return this.auxiliarVenda;
	}

	public Long getOrigemOrdemServico() {
		return origemOrdemServico;
	}

	public void setOrigemOrdemServico(Long origemOrdemServico) {
		this.origemOrdemServico = origemOrdemServico;
	}
}
