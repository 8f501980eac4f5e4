/*
 * Rebuilds idx_unique_tributacaoncm_ncm_ignorarcfop with empresa_id added, so the same NCM triple
 * may repeat across companies. The drop and the create commit separately: if the create fails, the
 * table is left with no such index.
 */
package br.com.velvonor.ecf.infraestrutura.migrations;

import com.google.common.collect.Lists;

import java.util.List;

public class Migration_168 extends MigrationAbstract {

	@Override
	protected String queryForMigration() {
		return null;
	}

	@Override
	protected List<String> queryMultiForMigration() {
		List<String> querys = Lists.newArrayList();

		querys.add(dropIndice());
		querys.add(createIndice());

		return querys;
	}

	private String dropIndice() {
		return "DROP INDEX IF EXISTS idx_unique_tributacaoncm_ncm_ignorarcfop;";
	}

	private String createIndice() {

		// Reuses the inherited scratch builder; a fresh one is assigned here, so nothing from an
		// earlier use carries over.
		sbQuery = new StringBuilder();
		sbQuery.append("CREATE UNIQUE INDEX idx_unique_tributacaoncm_ncm_ignorarcfop ");
		sbQuery.append("  ON public.tributacaoporncm");
		sbQuery.append("  USING btree");
		sbQuery.append("  (numeroncm, excecaoncm, ignorarcfop, empresa_id)");
		sbQuery.append("  WHERE ignorarcfop IS TRUE;");

		return sbQuery.toString();
	}

}
