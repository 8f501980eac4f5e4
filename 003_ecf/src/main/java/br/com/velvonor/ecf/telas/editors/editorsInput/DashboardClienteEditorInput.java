package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;

import java.util.Objects;

/**
 * 
 * Editor Input para Editores da Dashborad
 *
 */
public class DashboardClienteEditorInput extends VelvonorEditorInputAdapter {

	private ClienteFornecedor clienteFornecedor;
	
	public DashboardClienteEditorInput(ClienteFornecedor fornecedor) {
		this.clienteFornecedor = fornecedor;
	}

	@Override
	public String getName() {
		return "Dashboard cliente";
	}

	@Override
	public String getToolTipText() {
		return "Dashboard com as informações do cliente";
	}

	public ClienteFornecedor getClienteFornecedor() {
		return clienteFornecedor;
	}
	
	/**
	 * Equality holds against an instance of this class for the same client, including the same
	 * object.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DashboardClienteEditorInput)
			return Objects.equals(clienteFornecedor, ((DashboardClienteEditorInput) obj).getClienteFornecedor());
		return false;
	}

	/**
	 * Fails when assertions are enabled; otherwise every instance shares the same constant hash.
	 */
	@Override
	public int hashCode() {
		assert false : "hashCode not designed";
		return 42; // any arbitrary constant will do
	}
}
