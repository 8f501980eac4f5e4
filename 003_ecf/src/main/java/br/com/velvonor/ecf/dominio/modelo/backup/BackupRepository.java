/*
 * Declares the Backup queries layered on the generic BasicRepository, some returning lists of
 * records and others only a boolean. Guice's @ImplementedBy makes BackupRepositoryImpl the default
 * binding whenever an injector has no explicit binding for this interface.
 */
package br.com.velvonor.ecf.dominio.modelo.backup;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.BackupRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy( BackupRepositoryImpl.class )
public interface BackupRepository extends BasicRepository<Backup> {

	public List<Backup> findByDocFiscaisMes( Date data )
	;

	public List<Backup> findByPeriodo( Date dataIni , Date dataFin );

	public List<Backup> findByDocFiscaisMesErro( Date data );

	public boolean findByBancoDiario();

	public boolean findByBackupAutomaticoDocFiscaisMes( Date data , FormaBackupEnum formaBackup , Empresa empresa );

	public boolean findByBackupAutomaticoDocFiscaisMesRetificacao( Date data , Empresa empresa );

	public List<Backup> findByPeriodoErro( Date dataIni , Date dataFin );

}
