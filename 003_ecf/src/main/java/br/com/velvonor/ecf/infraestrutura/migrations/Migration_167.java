/*
 * Drops eighteen columns from parametroboleto. All of them are in one string that runMigration
 * sends as a single native query inside one transaction, so a failure rolls back every drop. The
 * list from queryMultiForMigration is empty, so up() takes this single-query path.
 */
package br.com.velvonor.ecf.infraestrutura.migrations;

import java.util.Collections;
import java.util.List;

public class Migration_167 extends MigrationAbstract {

	@Override
	protected String queryForMigration() {
		StringBuilder query = new StringBuilder();
		
		// IF EXISTS turns each drop into a no-op when the column is already gone, so running the
		// migration again does not fail.
		query.append("ALTER TABLE parametroboleto DROP COLUMN IF EXISTS banco_id;");
		query.append("ALTER TABLE parametroboleto DROP COLUMN IF EXISTS agencia_id;");
		query.append("ALTER TABLE parametroboleto DROP COLUMN IF EXISTS titular_id;");
		// Unquoted names such as tipoBoleto fold to lower case in PostgreSQL, so this targets the
		// column tipoboleto.
		query.append("ALTER TABLE parametroboleto DROP COLUMN IF EXISTS tipoBoleto;");
		query.append("ALTER TABLE parametroboleto DROP COLUMN IF EXISTS layoutRemessa;");
		query.append("ALTER TABLE parametroboleto DROP COLUMN IF EXISTS carteira;");
		query.append("ALTER TABLE parametroboleto DROP COLUMN IF EXISTS convenio;");
		query.append("ALTER TABLE parametroboleto DROP COLUMN IF EXISTS especieDocumento;");
		query.append("ALTER TABLE parametroboleto DROP COLUMN IF EXISTS codigoCedente;");
		query.append("ALTER TABLE parametroboleto DROP COLUMN IF EXISTS digitoCodigoCedente;");
		query.append("ALTER TABLE parametroboleto DROP COLUMN IF EXISTS contaCorrente;");
		query.append("ALTER TABLE parametroboleto DROP COLUMN IF EXISTS digitoContaCorrente;");
		query.append("ALTER TABLE parametroboleto DROP COLUMN IF EXISTS juroMora;");
		query.append("ALTER TABLE parametroboleto DROP COLUMN IF EXISTS tipoProtesteo_id;");
		query.append("ALTER TABLE parametroboleto DROP COLUMN IF EXISTS diasProtesto;");
		query.append("ALTER TABLE parametroboleto DROP COLUMN IF EXISTS destinoRemessa;");
		query.append("ALTER TABLE parametroboleto DROP COLUMN IF EXISTS mensagemBoleto;");
		query.append("ALTER TABLE parametroboleto DROP COLUMN IF EXISTS localPagamento;");
		
		return query.toString();
	}

	@Override
	protected List<String> queryMultiForMigration() {
		return Collections.emptyList();
	}

}
