/*
 * Wraps a ClienteFornecedor for its editor, creating an empty one when none is given. Equality and
 * hash code depend only on the wrapped record. Inputs wrapping equal records compare equal.
 * Because equals compares exact classes, an input never equals an instance of a subclass.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;

public class ClienteFornecedorEditorInput extends VelvonorEditorInputAdapter {

	private ClienteFornecedor clienteFornecedor;
	
	public ClienteFornecedorEditorInput(ClienteFornecedor fornecedor) {
		clienteFornecedor = fornecedor;
	}

	public ClienteFornecedorEditorInput() {
		clienteFornecedor = new ClienteFornecedor();
	}

	@Override
	public String getName() {
		return "Editor de fornecedores";
	}

	@Override
	public String getToolTipText() {
		return "Fornecedores";
	}

	public ClienteFornecedor getClienteFornecedor() {
		return clienteFornecedor;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash is 31 plus the record's hash, or just 31 for a null record. This agrees with
		// equals, which treats two null records as equal.
		result = prime * result
				+ ((clienteFornecedor == null) ? 0 : clienteFornecedor.hashCode());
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
		ClienteFornecedorEditorInput other = (ClienteFornecedorEditorInput) obj;
		if (clienteFornecedor == null) {
			if (other.clienteFornecedor != null)
				return false;
		} else if (!clienteFornecedor.equals(other.clienteFornecedor))
			return false;
		return true;
	}
	
}
