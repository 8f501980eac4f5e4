/*
 * Wraps the CreditoCliente passed in, storing even null, as there is no default construction. Name
 * and tooltip are fixed strings, and there is no setter.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;

public class CreditoClienteEditorInput extends VelvonorEditorInputAdapter {
	private CreditoCliente creditoCliente;
	
	public CreditoClienteEditorInput(CreditoCliente creditoCliente){
		this.creditoCliente = creditoCliente;
	}
	
	@Override
	public String getName() {
		return "Editor de Crédito de Clientes";
	}

	@Override
	public String getToolTipText() {
		return "Crédito de Clientes";
	}

	public CreditoCliente getCreditoCliente() {
		return creditoCliente;
	}
}
