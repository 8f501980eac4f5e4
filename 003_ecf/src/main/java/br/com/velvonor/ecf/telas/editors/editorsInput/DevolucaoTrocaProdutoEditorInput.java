/*
 * Wraps a DevolucaoTrocaProduto for the product return and exchange editor. A new one is created
 * when none is given, and the setter can replace it later.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;

public class DevolucaoTrocaProdutoEditorInput extends
		VelvonorEditorInputAdapter {

	private DevolucaoTrocaProduto devolucaoTroca;

	public DevolucaoTrocaProdutoEditorInput(DevolucaoTrocaProduto devolucaoTroca) {
		this.devolucaoTroca = devolucaoTroca;
	}

	public DevolucaoTrocaProdutoEditorInput() {
		devolucaoTroca = new DevolucaoTrocaProduto();
		// The logged-in user's employee becomes the seller only when one is linked and active;
		// otherwise the seller stays unset. The null check must come first because getAtivo is
		// called on that employee.
		if ((UsuarioHelper.getUsuarioLogado().getFuncionario() != null) && UsuarioHelper.getUsuarioLogado().getFuncionario().getAtivo())
			devolucaoTroca.setVendedor(UsuarioHelper.getUsuarioLogado().getFuncionario());
	}

	public DevolucaoTrocaProduto getDevolucaoTroca() {
		return devolucaoTroca;
	}

	public void setDevolucaoTroca(DevolucaoTrocaProduto devolucaoTroca) {
		this.devolucaoTroca = devolucaoTroca;
	}

	@Override
	public String getName() {
		return "Editor de devolução/troca de produtos";
	}

	@Override
	public String getToolTipText() {
		return "Devolução/Troca de Produtos";
	}
}
