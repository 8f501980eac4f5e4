/*
 * Deletes one duplicate cfop row for each of codes 5923 and 6923. Each delete runs in its own
 * transaction.
 */
package br.com.velvonor.ecf.infraestrutura.migrations;

import com.google.common.collect.Lists;

import java.util.List;

public class Migration_170 extends MigrationAbstract {

	@Override
	protected String queryForMigration() {
		return null;
	}

	@Override
	protected List<String> queryMultiForMigration() {
		List<String> querys = Lists.newArrayList();
		
		querys.add(deletarCPOPDuplicado());
		querys.add(deletarCPOPDuplicado2());
		
		return querys;
	}
	
	private String deletarCPOPDuplicado() {		
		// When more than one row has the code, the one with the lowest id is deleted. With ids 3
		// and 8, id 3 goes; with three rows, two remain; a single row is kept.
		return "delete from cfop where id = (select id from cfop where codigo = '5923' order by id limit 1) "
				+ "and (select count(id) from cfop where codigo = '5923') > 1";
		
	}
	
	private String deletarCPOPDuplicado2() {		
		return "delete from cfop where id = (select id from cfop where codigo = '6923' order by id limit 1) "
				+ "and (select count(id) from cfop where codigo = '6923') > 1";
		
	}

}
