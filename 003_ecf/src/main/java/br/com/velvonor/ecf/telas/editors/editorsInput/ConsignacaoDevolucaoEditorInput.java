/*
 * Pairs a Consignacao with a new ConsignacaoDevolucao linked to it, so the return editor starts
 * bound to the consignment passed in. The return object is created by the field initializer, which
 * runs before the constructor body; that is why setConsignacao can be called on it there. Equality
 * and hash code combine both fields, and name and tooltip are empty.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.emprestimo.Consignacao;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;

public class ConsignacaoDevolucaoEditorInput extends VelvonorEditorInputAdapter {

	private ConsignacaoDevolucao consignacaoDevolucao = new ConsignacaoDevolucao() ;
	private Consignacao consignacao ;
	
    public ConsignacaoDevolucaoEditorInput(Consignacao consignacao) {
		this.consignacao = consignacao ;
		consignacaoDevolucao.setConsignacao(consignacao);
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
	
	public ConsignacaoDevolucao getConsignacaoDevolucao() {
		return consignacaoDevolucao ;
	}

	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((consignacao == null) ? 0 : consignacao.hashCode());
		result = prime * result + ((consignacaoDevolucao == null) ? 0 : consignacaoDevolucao.hashCode());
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
		ConsignacaoDevolucaoEditorInput other = (ConsignacaoDevolucaoEditorInput) obj;
		if (consignacao == null) {
			if (other.consignacao != null)
				return false;
		} else if (!consignacao.equals(other.consignacao))
			return false;
		// The field is assigned at declaration and has no setter, so it is never null here; this
		// null branch is defensive only.
		if (consignacaoDevolucao == null) {
			if (other.consignacaoDevolucao != null)
				return false;
		} else if (!consignacaoDevolucao.equals(other.consignacaoDevolucao))
			return false;
		return true;
	}
	
	
}
