package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.dialogs.cadastros.VelvonorCadastroDialog;

public class ClienteFornecedorDialog extends VelvonorCadastroDialog {

	/**
	 * Created with the dialog and never reassigned here, so getClienteFornecedor never
	 * dereferences null.
	 */
	private ClienteFornecedorViewModel viewModel = new ClienteFornecedorViewModel();

	/**
	 * Recupera o cadastro de cliente/fornecedor
	 * 
	 * @return um objeto de tipo ClienteFornecedor
	 */
	public ClienteFornecedor getClienteFornecedor() {
		return viewModel.getClienteFornecedor();
	}

	/**
	 * Rethrows the given throwable without requiring a checked-exception declaration.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T {
		// The cast to T is erased at runtime, so any Throwable, checked or not, propagates
		// unchanged; the RuntimeException return type lets callers write "throw rethrow$(t)".
		throw (T) t;
	}

}
