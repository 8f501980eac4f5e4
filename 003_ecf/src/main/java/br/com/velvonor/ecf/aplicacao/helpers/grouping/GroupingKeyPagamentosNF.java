/*
 * Key that groups nota fiscal payments by FormaPagamentoEnum. Both equals and hashCode use meio
 * alone, so keys with the same method, or with both null, match in hash-based collections.
 */
package br.com.velvonor.ecf.aplicacao.helpers.grouping;

import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;

public class GroupingKeyPagamentosNF implements Comparable<GroupingKeyPagamentosNF>{

	private FormaPagamentoEnum meio;

	public GroupingKeyPagamentosNF(FormaPagamentoEnum meio) {
		this.meio = meio;
	}

	@Override
	public int compareTo(GroupingKeyPagamentosNF o) {
		return 0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null meio contributes 0, which gives a hash of 31 * 1 + 0 = 31.
		result = prime * result + ((meio == null) ? 0 : meio.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because exact classes are compared, this key never equals a GroupingKeyPagamentos that
		// holds the same meio.
		if (getClass() != obj.getClass())
			return false;
		GroupingKeyPagamentosNF other = (GroupingKeyPagamentosNF) obj;
		if (meio == null) {
			if (other.meio != null)
				return false;
		} else if (!meio.equals(other.meio))
			return false;
		return true;
	}


}
