/*
 * Shows an Equipamento row when its identification, description, note, or linked client-supplier
 * name or CPF/CNPJ matches the search pattern. An empty term shows every row.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;

import org.eclipse.jface.viewers.Viewer;

public class EquipamentoFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		Equipamento equipamento = (Equipamento) element;
		if (searchString == null) {
			return false;
		}
		// The checks run in order and stop at the first hit, and a null text field just moves on
		// to the next check.
		if (equipamento.getIdentificacao() != null && equipamento.getIdentificacao().toLowerCase().matches(searchString)) {
			return true;
		}
		if (equipamento.getDescricao() != null && equipamento.getDescricao().toLowerCase().matches(searchString)) {
			return true;
		}
		if (equipamento.getObservacao() != null && equipamento.getObservacao().toLowerCase().matches(searchString)) {
			return true;
		}
		// The client-supplier link is optional, so both of its checks test it for null first.
		if (equipamento.getClienteFornecedor() != null
				&& equipamento.getClienteFornecedor().getNome().toLowerCase().matches(searchString)) {
			return true;
		}
		if (equipamento.getClienteFornecedor() != null && equipamento.getClienteFornecedor().getCpfCnpj() != null
				&& equipamento.getClienteFornecedor().getCpfCnpj().matches(searchString)) {
			return true;
		}
		return false;
	}

}
