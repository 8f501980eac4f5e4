/*
 * Replaces the index idx_consig in schema ecf with a unique index on
 * consignacaodevolucao.consignacao_id. The drop must run before the create, so that the create
 * finds no index with that name already there.
 */
package br.com.velvonor.ecf.infraestrutura.migrations;

import com.google.common.collect.Lists;

import java.util.List;

public class Migration_160 extends MigrationAbstract {

	@Override
	protected String queryForMigration() {
		return null;
	}

	@Override
	protected List<String> queryMultiForMigration() {
		List<String> querys = Lists.newArrayList();
		
		querys.add(deleteIndexConsig());
		querys.add(createUniqueIndexConsig());
		
		return querys;
	}
	
	private String deleteIndexConsig() {
		return "DROP INDEX IF EXISTS ecf.idx_consig;";
	}
	
	private String createUniqueIndexConsig() {
		// The create fails if two rows already share a consignacao_id.
		return "CREATE UNIQUE INDEX idx_consig ON ecf.consignacaodevolucao USING btree (consignacao_id);";
	}

}
