/*
 * Turns a flat list of ContaPagarReceber into a two-level tree for the settled-accounts viewer.
 * getElements builds the roots and folds each account that belongs to a ContasAgrupadas under that
 * group. getChildren, getParent and hasChildren then walk the same group-to-account links.
 */
package br.com.velvonor.ecf.telas.widgets.xviewer;

import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.widgets.xviewer.XViewer;

public class ContasBaixadasXViewerContentProvider implements ITreeContentProvider {
	
	private static Object[] EMPTY_ARRAY = new Object[0];
	
	/**
	 * Rebuilt from scratch on each getElements call, so roots from an earlier input are dropped.
	 */
	protected List<Object> rootSet = Lists.newArrayList();
	
	@SuppressWarnings("unused")
	private XViewer xviewer;
	
	public ContasBaixadasXViewerContentProvider(XViewer xviewer) {
		this.xviewer = xviewer;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * The input must be a List of ContaPagarReceber. Groups are matched with indexOf, which uses
	 * equals. For example, A (group G), B (no group) and C (group G) give the roots [G, B], with G
	 * listing A and C. Accounts are added to the group's own list only when they are not already
	 * in it, so repeated calls do not duplicate them.
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		rootSet = Lists.newArrayList();
		
		List<ContaPagarReceber> contas = (List<ContaPagarReceber>) inputElement;
		
		for (ContaPagarReceber conta : contas) {
			
			if(conta.getContaAgrupada() != null) {
				
				final int pos = rootSet.indexOf(conta.getContaAgrupada());
				
				if(pos == -1) {
					if(!conta.getContaAgrupada().getContasPagarReceber().contains(conta)) {
						conta.getContaAgrupada().getContasPagarReceber().add(conta);
					}
					
					rootSet.add(conta.getContaAgrupada());
					
				} else {
					final ContasAgrupadas contasAgrupadas = (ContasAgrupadas) rootSet.get(pos);
					if(!contasAgrupadas.getContasPagarReceber().contains(conta)) {
						contasAgrupadas.getContasPagarReceber().add(conta);
					}
				}
			} else {
				rootSet.add(conta);
			}
		}

		return rootSet.toArray();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// Arrays and collections expand to their elements and a group expands to its accounts;
		// anything else, such as a plain account, has no children.
		if (parentElement instanceof Object[])
			return (Object[]) parentElement;
		if (parentElement instanceof Collection<?>)
			return ((Collection<?>) parentElement).toArray();
		
		if(parentElement instanceof ContasAgrupadas) {
			final ContasAgrupadas contasAgrupadas = (ContasAgrupadas) parentElement;
			
			return contasAgrupadas.getContasPagarReceber().toArray();
		}
		
		return EMPTY_ARRAY;
	}

	@Override
	public Object getParent(Object element) {
		// An ungrouped account returns null from getContaAgrupada, which makes it a root.
		if(element instanceof ContaPagarReceber) {
			return ((ContaPagarReceber) element).getContaAgrupada();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		

		// Only a group whose account list is non-null and non-empty shows an expand arrow.
		if(element instanceof ContasAgrupadas) {
			final ContasAgrupadas contasAgrupadas = (ContasAgrupadas) element;
			
			if(contasAgrupadas.getContasPagarReceber() != null 
					&& !contasAgrupadas.getContasPagarReceber().isEmpty()) { 
				return true;
			}
			
		}
		return false;
	}

}
