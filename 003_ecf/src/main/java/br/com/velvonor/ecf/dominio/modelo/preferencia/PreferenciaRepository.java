/*
 * Declares persistence access for Preferencia records: a lookup by company, a separate
 * save-or-update entry point and a list of all records.
 */
package br.com.velvonor.ecf.dominio.modelo.preferencia;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.PreferenciaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

/**
 * Guice uses PreferenciaRepositoryImpl as the default binding when this interface is injected.
 */
@ImplementedBy(PreferenciaRepositoryImpl.class)
public interface PreferenciaRepository extends BasicRepository<Preferencia> {
	
	Preferencia findPreferencia(Empresa empresa);
	void saveOrUpdateIsolated(Preferencia preferencia);
	@Override
	List<Preferencia> findAll();
	
}
