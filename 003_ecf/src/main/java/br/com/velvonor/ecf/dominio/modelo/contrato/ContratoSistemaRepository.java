/*
 * Declares queries on system contract/version records, including changelog migration names, with
 * Guice's default binding to ContratoSistemaRepositoryImpl.
 */
package br.com.velvonor.ecf.dominio.modelo.contrato;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ContratoSistemaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(ContratoSistemaRepositoryImpl.class)
public interface ContratoSistemaRepository extends BasicRepository<ContratoSistema> {

	/**
	 * Looks up one record by its version string.
	 */
	ContratoSistema findVersao(String versao);
	
	Date findDataUltimaUpdateLancada();
	
	ContratoSistema findUltimaVersao();
	
	/**
	 * Both changelog queries return plain strings; the second narrows them by a filter text.
	 */
	List<String> findChangelogMigrations();
	
	List<String> findAllFiltersChangelogMigrations(String filter);
	
}
