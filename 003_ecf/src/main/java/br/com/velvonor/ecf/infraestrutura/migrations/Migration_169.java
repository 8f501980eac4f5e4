/*
 * Marks as contacaixa every conta whose descricao equals 'CAIXA' in any letter case. For example,
 * 'Caixa' matches, but ' caixa ' with spaces does not.
 */
package br.com.velvonor.ecf.infraestrutura.migrations;

import java.util.Collections;
import java.util.List;

public class Migration_169 extends MigrationAbstract {

	@Override
	protected String queryForMigration() {
		
		StringBuilder query = new StringBuilder();
		
		query.append("UPDATE CONTA ");
		query.append("SET contacaixa = TRUE ");
		query.append("WHERE UPPER(descricao) = 'CAIXA';");
		
		return query.toString();
	}

	@Override
	protected List<String> queryMultiForMigration() {
		return Collections.emptyList();
	}

}
