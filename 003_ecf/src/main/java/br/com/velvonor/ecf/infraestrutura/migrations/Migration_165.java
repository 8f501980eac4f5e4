/*
 * Adds a partial unique index on tributacaoporncm. The triple (numeroncm, excecaoncm, ignorarcfop)
 * may then appear only once among rows whose ignorarcfop is true.
 */
package br.com.velvonor.ecf.infraestrutura.migrations;

import java.util.Collections;
import java.util.List;

public class Migration_165 extends MigrationAbstract {

	@Override
	protected String queryForMigration() {
		sbQuery = new StringBuilder();
		sbQuery.append("CREATE UNIQUE INDEX idx_unique_tributacaoncm_ncm_ignorarcfop ");
		sbQuery.append("  ON public.tributacaoporncm");
		sbQuery.append("  USING btree");
		sbQuery.append("  (numeroncm, excecaoncm, ignorarcfop)");
		// Rows with ignorarcfop false or null are left out of the index, so they may repeat
		// freely.
		sbQuery.append("  WHERE ignorarcfop IS TRUE;");
		
		return sbQuery.toString();
	}

	@Override
	protected List<String> queryMultiForMigration() {
		return Collections.emptyList();
	}

}
