package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.conta.Conta;

import org.eclipse.jface.viewers.Viewer;

/**
 * Account filter. Description and id are read without a null check, so both must be set on every
 * Conta.
 */
public class ContaFilter extends VelvonorFilter {

	public boolean select(Viewer viewer, Object parentElement, Object element) {

		if (verificarNull()) {
			return true;
		}

		Conta conta = (Conta) element;

		// VERIFICA O NOME DA CONTA
		if (conta.getDescricao().toLowerCase().matches(searchString)) {
			return true;
		}

		// VERIFICA O ID
		if (conta.getId().toString().matches(searchString)) {
			return true;
		}

		// VERIFICA O CODIGO DA CONTA
		if (conta.getCodigoDigitoConta() != null) {
			if (conta.getCodigoDigitoConta().toLowerCase().matches(searchString)) {
				return true;
			}
		}

		// VERIFICA O CODIGO DA AGENCIA
		if (conta.getCodigoDigitoAgencia() != null) {
			if (conta.getCodigoDigitoAgencia().toLowerCase().matches(searchString)) {
				return true;
			}
		}

		// VERIFICA A RAZAO SOCIAL
		if (conta.getRazaoSocial() != null) {
			if (conta.getRazaoSocial().toLowerCase().matches(searchString)) {
				return true;
			}
		}

		return false;
	}

}
