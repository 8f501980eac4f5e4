/*
 * Filters bank movement rows in a JFace viewer by trying one field after another against the
 * inherited searchString, used as a regular expression that must match the whole text through
 * String.matches. The type code is turned into words first; then status, account, counterparty,
 * observation, origin, value, date, group, nature, payable/receivable data and audit users are
 * read through getters. The first field that matches returns true, and if none do the row is
 * hidden.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;

import org.eclipse.jface.viewers.Viewer;

public class MovimentacaoBancariaFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		if (verificarNull()) {
			return true;
		}

		MovimentacaoBancaria movimentacaoBancaria = (MovimentacaoBancaria) element;

		// Both unaccented and accented spellings are tried, so a pattern such as .*credito.* or
		// .*crédito.* matches a movement whose type code is C.
		String d = "debito";
		String c = "credito";
		String d1 = "débito";
		String c1 = "crédito";

		// A type code other than C or D produces no word and falls through to the field checks
		// below.
		if (movimentacaoBancaria.getTipoMovimentacao().equals("C")) {
			if (c.matches(searchString)) {
				return true;
			}
			if (c1.matches(searchString)) {
				return true;
			}
		} 

		if (movimentacaoBancaria.getTipoMovimentacao().equals("D")) {
			if (d.matches(searchString)) {
				return true;
			}
			if (d1.matches(searchString)) {
				return true;
			}
		}

		if (movimentacaoBancaria.getStatus() != null && movimentacaoBancaria.getStatus().getDescricao().toLowerCase().matches(searchString)) {
			return true;
		}

		// The account and its description are read without a null guard, so every movement
		// reaching this point needs an account with a description; the same holds for getOrigem
		// and getLog further down.
		if (movimentacaoBancaria.getConta().getDescricao().toLowerCase().matches(searchString)) {
			return true;
		}

		if (movimentacaoBancaria.getConta().getCodigoDigitoConta().matches(searchString)) {
			return true;
		}

		if (movimentacaoBancaria.getClienteFornecedor() != null && movimentacaoBancaria.getClienteFornecedor().getNomeFantasia() != null &&movimentacaoBancaria.getClienteFornecedor().getNomeFantasia().toLowerCase().matches(searchString)) {
			return true;
		}

		if (movimentacaoBancaria.getObservacao() != null && movimentacaoBancaria.getObservacao().toLowerCase().matches(searchString)) {
			return true;
		}

		if (movimentacaoBancaria.getOrigem().getOrigem().toLowerCase().matches(searchString)) {
			return true;
		}

		// The value goes through FormatterHelper.formatarValorMonetario first, so the pattern is
		// matched against the formatted amount text rather than the raw toString output.
		if (movimentacaoBancaria.getValor() != null && FormatterHelper.formatarValorMonetario(movimentacaoBancaria.getValor().toString()).toLowerCase().matches(searchString)) {
			return true;
		}

		if (movimentacaoBancaria.getDataMovimentacao() != null && FormatterHelper.formatDateHour(movimentacaoBancaria.getDataMovimentacao()).toLowerCase()
			.matches(searchString)) {

			return true;
		}

		if (movimentacaoBancaria.getGrupo() != null && movimentacaoBancaria.getGrupo().getDescricao().toLowerCase().matches(searchString)) {
			return true;
		}

		if (movimentacaoBancaria.getNatureza() != null && movimentacaoBancaria.getNatureza().getDescricao().toLowerCase().matches(searchString)) {
			return true;
		}

		if (movimentacaoBancaria.getContaPagarReceber() != null) {
			if ((movimentacaoBancaria.getContaPagarReceber().getGrupoDespesaReceita() != null)
				&& movimentacaoBancaria.getContaPagarReceber().getGrupoDespesaReceita().getDescricao().toLowerCase().matches(searchString)) {
				return true;
			}
			if ((movimentacaoBancaria.getContaPagarReceber().getNatureza() != null)
				&& movimentacaoBancaria.getContaPagarReceber().getNatureza().getDescricao().toLowerCase().matches(searchString)) {
				return true;
			}
		}

		if (movimentacaoBancaria.getLog().getUsuarioAlteracao() != null && movimentacaoBancaria.getLog().getUsuarioAlteracao().getNome().toLowerCase().matches(searchString)) {
			return true;
		}

		if (movimentacaoBancaria.getLog().getUsuarioCadastro() != null && movimentacaoBancaria.getLog().getUsuarioCadastro().getNome().toLowerCase().matches(searchString)) {
			return true;
		}

		return false;
	}

}
