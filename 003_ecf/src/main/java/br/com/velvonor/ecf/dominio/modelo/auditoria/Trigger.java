package br.com.velvonor.ecf.dominio.modelo.auditoria;

import java.io.Serializable;
import java.util.Objects;

public class Trigger implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean enable;

	private String function;

	private String schema;

	private String table;

	private String triggerName;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getTriggerName() {
		return triggerName;
	}

	public void setTriggerName(String triggerName) {
		this.triggerName = triggerName;
	}

	/**
	 * The same trigger: same name on the same table of the same schema, in the same enabled
	 * state. The function text is left out, as the database writes it differently by version.
	 */
	@Override
	public boolean equals(Object obj) {
		// A null argument gives false, and subclasses pass the instanceof test.
		if (!(obj instanceof Trigger)) {
			return false;
		}
		Trigger outro = (Trigger) obj;
		return enable == outro.enable && Objects.equals(triggerName, outro.triggerName) && Objects.equals(table, outro.table)
				&& Objects.equals(schema, outro.schema);
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields equals compares, leaving function out too, so equal triggers
		// hash alike.
		return Objects.hash(triggerName, table, schema, enable);
	}
}
