package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;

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
	 * Equality holds only against a PainelInformativoEditorInput, never against another instance
	 * of this class or the same object.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PainelInformativoEditorInput)
			return true;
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
