package br.com.velvonor.ecf.aplicacao.helpers.grouping;

import java.util.Date;
import java.util.Objects;

/**
 * Chave de agrupamento por dia: notas do mesmo dia (data já sem as horas) caem no mesmo grupo.
 */
public class GroupingKey implements Comparable<GroupingKey> {

	/**
	 * Only the date is compared, so two dates that differ in time of day fall into different
	 * groups.
	 */
	private final Date data;

	public GroupingKey(Date data) {
		this.data = data;
	}

	public Date getData() {
		return data;
	}

	@Override
	public int compareTo(GroupingKey o) {
		// data must not be null here, while equals and hashCode accept null.
		return data.compareTo(o.data);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(data);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof GroupingKey && Objects.equals(data, ((GroupingKey) obj).data);
	}
}
