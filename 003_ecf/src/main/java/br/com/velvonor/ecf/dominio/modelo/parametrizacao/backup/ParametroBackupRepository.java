/*
 * Repository contract for ParametroBackup, adding a lookup by Empresa to BasicRepository; Guice
 * uses ParametroBackupRepositoryImpl when no explicit binding exists.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.backup;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametroBackupRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ParametroBackupRepositoryImpl.class)
public interface ParametroBackupRepository extends BasicRepository<ParametroBackup> {

	ParametroBackup findParametroBackup(Empresa empresa);

}
