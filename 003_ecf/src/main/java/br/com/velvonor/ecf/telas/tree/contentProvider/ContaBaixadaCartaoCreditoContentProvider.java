/*
 * Drives a tree of settled credit-card accounts in which each row is an Object[] from a query.
 * Rows that ContaPagarReceberViewModel marks as grouped expand into the accounts of the group,
 * which ContaPagarReceberService loads on each getChildren call.
 */
package br.com.velvonor.ecf.telas.tree.contentProvider;

import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Contas de cartão de crédito baixadas (linhas Object[] da consulta); uma conta agrupada mostra
 * como filhas as contas do grupo.
 */
public class ContaBaixadaCartaoCreditoContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Collection) {
			return ((Collection<?>) inputElement).toArray();
		}
		// Collection or array input only; anything else gives no rows.
		return inputElement instanceof Object[] ? (Object[]) inputElement : new Object[0];
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof Object[]) {
			Object[] linha = (Object[]) parentElement;
			// Element 0 of a grouped row must be a Number holding the group's id; otherwise the
			// row returns no children.
			if (ContaPagarReceberViewModel.isContaAgrupada(linha) && linha[0] instanceof Number) {
				// Each expansion queries the service again; nothing is cached here.
				return new ContaPagarReceberService().getContasPagarReceberByContasAgrupadaForContasBaixadasCartaoCreditoView(((Number) linha[0]).longValue()).toArray();
			}
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Decided from the row alone, without a query, so a grouped row shows an expand arrow
		// before its children are loaded.
		return element instanceof Object[] && ContaPagarReceberViewModel.isContaAgrupada(element);
	}
}
