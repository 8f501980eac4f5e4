/*
 * Looks up VersaoSistema records and changelog migration names for the system, with Guice binding
 * VersaoSistemaRepositoryImpl by default.
 */
package br.com.velvonor.ecf.dominio.modelo.versao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.VersaoSistemaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(VersaoSistemaRepositoryImpl.class)
public interface VersaoSistemaRepository extends BasicRepository<VersaoSistema>{


	VersaoSistema findVersao(String versao);

	Date findDataUltimaUpdateLancada();

	VersaoSistema findUltimaVersao();

	List<String> findChangelogMigrations();

	/**
	 * Takes a filter string, unlike findChangelogMigrations, which takes no arguments.
	 */
	List<String> findAllFiltersChangelogMigrations(String filtro);
	 
	
}
