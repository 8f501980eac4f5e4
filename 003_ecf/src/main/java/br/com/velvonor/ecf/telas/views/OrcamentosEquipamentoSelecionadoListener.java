/*
 * Applies an equipment picked from a content-proposal popup as the budget view's filter: if the
 * accepted text is a key of the view's mapEquipamento, the mapped value becomes filtroEquipamento,
 * then filtrarEquipamento runs and tvOrcamentos is refreshed.
 */
package br.com.velvonor.ecf.telas.views;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;

class OrcamentosEquipamentoSelecionadoListener implements IContentProposalListener
{
	final GerenciarOrcamentosView view;

	OrcamentosEquipamentoSelecionadoListener(GerenciarOrcamentosView gerenciarOrcamentosView)
	{
		this.view = gerenciarOrcamentosView;
	}

	@Override
	public void proposalAccepted(IContentProposal proposal)
	{
		// Text that is not a key leaves the current filter as it was.
		if(view.mapEquipamento.containsKey(proposal.getContent()))
		{
			view.filtroEquipamento = view.mapEquipamento.get(proposal.getContent());
			view.filtrarEquipamento();
			view.tvOrcamentos.refresh();
		}
	}
}
