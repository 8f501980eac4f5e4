/*
 * Wraps a Consignacao for its editor: a new one when none is given, otherwise the caller's
 * instance, even if null. Name and tooltip are empty strings. Two inputs are equal when their
 * consignments are equal or both null. The hash follows the same field and is 31 for null.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.emprestimo.Consignacao;

public class ConsignacaoEditorInput extends VelvonorEditorInputAdapter {

	private Consignacao consignacao ;
	
	public ConsignacaoEditorInput() {
		consignacao = new Consignacao() ;
	}

	public ConsignacaoEditorInput(Consignacao consignacao) {
		this.consignacao = consignacao ;
	}

	@Override
	public String getName() {
		return "";
	}

	@Override
	public String getToolTipText() {
		return "";
	}

	public Consignacao getConsignacao() {
		return consignacao ;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((consignacao == null) ? 0 : consignacao.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ConsignacaoEditorInput other = (ConsignacaoEditorInput) obj;
		if (consignacao == null) {
			if (other.consignacao != null)
				return false;
		} else if (!consignacao.equals(other.consignacao))
			return false;
		return true;
	}
	
	

}
