/*
 * Guice binds this interface to UtilityRepositoryImpl by default through @ImplementedBy, giving
 * the database date, session list and current database name.
 */
package br.com.velvonor.ecf.dominio.compartilhado;

import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.UtilityRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(UtilityRepositoryImpl.class)
public interface UtilityRepository {
	public Date getDatabaseDate();

	public List<Object> getSessoes();
		
	public String getCurrentDatabase();
}
