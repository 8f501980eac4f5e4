/*
 * Key that groups payments by FormaPagamentoEnum. Both equals and hashCode depend only on meio, so
 * keys with the same method, or with both methods null, match in hash-based collections.
 */
package br.com.velvonor.ecf.aplicacao.helpers.grouping;

import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;

public class GroupingKeyPagamentos implements Comparable<GroupingKeyPagamentos>{

	private FormaPagamentoEnum meio;

	public GroupingKeyPagamentos(FormaPagamentoEnum meio) {
		this.meio = meio;
	}

	@Override
	public int compareTo(GroupingKeyPagamentos o) {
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
		// Because exact classes are compared, an instance of a subclass never equals an instance
		// of this class.
		if (getClass() != obj.getClass())
			return false;
		GroupingKeyPagamentos other = (GroupingKeyPagamentos) obj;
		if (meio == null) {
			if (other.meio != null)
				return false;
		} else if (!meio.equals(other.meio))
			return false;
		return true;
	}


}
