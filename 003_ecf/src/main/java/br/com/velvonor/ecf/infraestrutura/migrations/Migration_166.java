/*
 * Makes mesa numero unique within each empresa_id. The create fails if duplicates already exist.
 */
package br.com.velvonor.ecf.infraestrutura.migrations;

import java.util.Collections;
import java.util.List;

public class Migration_166 extends MigrationAbstract {

	@Override
	protected String queryForMigration() {
		sbQuery = new StringBuilder();
		sbQuery.append("CREATE UNIQUE INDEX idx_num_mesa_unique ");
		sbQuery.append(" ON public.mesa");
		// Rows with a null numero or empresa_id never conflict in a unique btree.
		sbQuery.append(" USING btree (numero, empresa_id);");
		
		return sbQuery.toString();
	}

	@Override
	protected List<String> queryMultiForMigration() {
		return Collections.emptyList();
	}

}
