/*
 * Wraps a ContaGourmet for the customer-account editor; a wrapped account is kept as given. A new
 * account is tied to the logged-in company and takes the company preference's sales service fee
 * when one is defined. Equality follows the account, except that two accounts without an id are
 * never treated as the same.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;

public class ContaGourmetEditorInput extends VelvonorEditorInputAdapter {

	private ContaGourmet contaGourmet;
	
	public ContaGourmetEditorInput() {
		contaGourmet = new ContaGourmet() ;
		contaGourmet.setEmpresa(EmpresaHelper.getEmpresaLogada());
		// A null fee leaves taxaServico as ContaGourmet initializes it.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas() != null) 
			contaGourmet.setTaxaServico(PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas());
	}

	public ContaGourmetEditorInput(ContaGourmet contaGourmet) {
		this.contaGourmet = contaGourmet ;
	}

	public ContaGourmet getContaGourmet() {
		return contaGourmet;
	}

	public void setContaGourmet(ContaGourmet contaMesa) {
		this.contaGourmet = contaMesa;
	}



	@Override
	public String getName() {
		return "Conta de cliente" ;
	}

	@Override
	public String getToolTipText() {
		return "Lançamento e edição de conta de cliente" ;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((contaGourmet == null) ? 0 : contaGourmet.hashCode());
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
		ContaGourmetEditorInput other = (ContaGourmetEditorInput) obj;
		if (contaGourmet == null) {
			if (other.contaGourmet != null)
				return false;
		} else if (((contaGourmet.getId() == null) && (other.contaGourmet.getId() == null)) || !contaGourmet.equals(other.contaGourmet))
			return false;
		return true;
	}
	
	
	
}
