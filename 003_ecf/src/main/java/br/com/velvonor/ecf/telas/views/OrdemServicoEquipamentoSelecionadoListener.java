/*
 * Handles an equipment picked from a content-proposal popup in the service order view: when the
 * accepted text is a key of mapEquipamento, the mapped value becomes equipamentoFilter and
 * buscarOrdens reloads the orders.
 */
package br.com.velvonor.ecf.telas.views;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;

class OrdemServicoEquipamentoSelecionadoListener implements IContentProposalListener
{
	final GerenciarOrdemServicoView view;

	OrdemServicoEquipamentoSelecionadoListener(GerenciarOrdemServicoView gerenciarOrdensServicoView)
	{
		this.view = gerenciarOrdensServicoView;
	}

	@Override
	public void proposalAccepted(IContentProposal proposal)
	{
		// Unmatched text is ignored, so equipamentoFilter keeps its previous value and no search
		// runs.
		if(view.mapEquipamento.containsKey(proposal.getContent()))
		{
			view.equipamentoFilter = view.mapEquipamento.get(proposal.getContent());
			System.out.println("Equipamento selecionado: " + view.equipamentoFilter.getId());
			view.buscarOrdens();
		}
	}
}
