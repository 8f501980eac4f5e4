/*
 * Decides whether a table/tab account matches the search pattern. It tries the account id, table
 * number and description, consumption card number, status, waiter, customer, formatted total and
 * account name, returning true at the first whole-string match. Names are lowercased and passed
 * through normalizarString on both sides, while ids and numbers meet the pattern unchanged.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;

import org.eclipse.jface.viewers.Viewer;

public class ControleMesaFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		if (verificarNull()) {
			return true;
		}

		ContaGourmet contaMesa = (ContaGourmet) element;

		// NUMERO CONTA GOURMET
		if (contaMesa.getId().toString().matches(searchString)) {
			return true;
		}

		// Table number and description are read only when a table is attached. An account without
		// one can still match on its card, status, names or total.
		if (contaMesa.getMesa() != null) {
			// NUMERO MESA
			if (contaMesa.getMesa().getNumero().toString().matches(searchString)) {
				return true;
			}

			// DESCRICAO MESA
			if (contaMesa.getMesa().getDescricao().toLowerCase().matches(searchString.toLowerCase())) {
				return true;
			}
		}

		// CARTAO CONSUMO
		if (contaMesa.getCartaoConsumo() != null && contaMesa.getCartaoConsumo().getNumero().toString().matches(searchString)) {
			return true;
		}

		// STATUS
		if (contaMesa.getStatus() != null && contaMesa.getStatus().getDescricao().toLowerCase().matches(searchString.toLowerCase())) {
			return true;
		}

		// GARCOM
		if (contaMesa.getGarcom() != null && FormatterHelper.normalizarString(contaMesa.getGarcom().getNome().toLowerCase()).matches(FormatterHelper.normalizarString(searchString.toLowerCase()))) {
			return true;
		}

		// CLIENTE
		if (contaMesa.getCliente() != null && FormatterHelper.normalizarString(contaMesa.getCliente().getNome().toLowerCase()).matches(FormatterHelper.normalizarString(searchString.toLowerCase()))) {
			return true;
		}

		// VALOR TOTAL
		if (contaMesa.getValorTotal() != null && FormatterHelper.formatarValorMonetario(contaMesa.getValorTotal().toString()).matches(searchString)) {
			// Reached when the total, in formatarValorMonetario's form and with neither side
			// lowercased, matches the pattern.
			return true;
		}

		// NOME CONTA GOURMET
		if(contaMesa.getNome() != null && FormatterHelper.normalizarString(contaMesa.getNome().toLowerCase()).matches(FormatterHelper.normalizarString(searchString.toLowerCase()))){
			return true;
		}
		
		return false;
	}
}
