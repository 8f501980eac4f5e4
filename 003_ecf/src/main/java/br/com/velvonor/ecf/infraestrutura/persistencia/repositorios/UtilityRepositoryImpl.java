/*
 * Runs native PostgreSQL queries to read facts from the database server: its current time, the
 * name of the connected database, and the sessions open on that database.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.dominio.compartilhado.UtilityRepository;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

public class UtilityRepositoryImpl extends EclipselinkRepository implements UtilityRepository {

	@Override
	public Date getDatabaseDate() {
		Query q = getEntityManager().createNativeQuery("select localtimestamp");
		Timestamp hora = (Timestamp) q.getSingleResult();
		// The Timestamp is converted to a plain Date through its epoch milliseconds, which keeps
		// the same instant.
		return new Date(hora.getTime());
	}
	
	@Override
	public String getCurrentDatabase() {
		Query q = getEntityManager().createNativeQuery("select current_database()");
		return (String) q.getSingleResult();
	}
	
	@Override
	public List<Object> getSessoes() {
		String url = PropertiesHelper.getProperty("db.url");
		String db = url.substring(url.lastIndexOf("/"), url.length()).replace("/", "");
		String query = "select client_addr, backend_start, query_start, query, pid from pg_stat_activity where datname = '" + db + "'";
		Query q = getEntityManager().createNativeQuery(query);
		// Each element is an Object[] row holding the five selected pg_stat_activity columns in
		// query order.
		return q.getResultList();
	}
	
	
}
