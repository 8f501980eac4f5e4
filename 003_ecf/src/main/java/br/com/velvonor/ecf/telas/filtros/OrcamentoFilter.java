/*
 * Filters Orcamento objects for a JFace viewer. An object is accepted as soon as one of its client
 * names, client document, own name, number, validity, total or observation fully matches
 * searchString as a regular expression. Text fields are lower-cased first, while number, validity
 * and total use their plain toString.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;

import org.eclipse.jface.viewers.Viewer;

public class OrcamentoFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		if (verificarNull())
			return true;

		Orcamento orc = (Orcamento) element;

		// FILTRA POR CLIENTE
		if (orc.getCliente() != null) {

			// The three client fields are tested only when a client is attached. A null name or
			// document is skipped rather than matched.
			if (orc.getCliente().getNomeFantasia() != null && orc.getCliente().getNomeFantasia().toLowerCase().matches(searchString))
				return true;

			if (orc.getCliente().getRazaoSocial() != null && orc.getCliente().getRazaoSocial().toLowerCase().matches(searchString))
				return true;

			if (orc.getCliente().getCpfCnpj() != null && orc.getCliente().getCpfCnpj().toLowerCase().matches(searchString))
				return true;
		}

		// FILTRA POR NOME ORÇAMENTO
		if (orc.getNome() != null && orc.getNome().toLowerCase().matches(searchString))
			return true;

		// FILTRA PELO NUMERO DO ORÇAMENTO
		if (orc.getNumeroOrcamento().toString().matches(searchString))
			return true;

		// FILTRA POR VALIDADE
		if (orc.getValidade().toString().matches(searchString))
			return true;

		// FILTRA POR VALOR TOTAL
		if (orc.getValorTotal().toString().matches(searchString))
			return true;

		// FILTRA POR OBSERVACAO ORÇAMENTO
		if (orc.getObservacao() != null && orc.getObservacao().replace("\r\n", "").matches(searchString))
			return true;

		return false;
	}
}
