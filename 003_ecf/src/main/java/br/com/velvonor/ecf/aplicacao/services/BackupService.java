/*
 * Records and queries backups through the backup repository: a held Backup is saved or removed,
 * period and error lookups pass their dates unchanged, and the geradoBackup methods return the
 * repository's yes or no answer on whether a given backup exists. The company-scoped checks use
 * the logged-in company unless one is passed in.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.backup.Backup;
import br.com.velvonor.ecf.dominio.modelo.backup.BackupRepository;
import br.com.velvonor.ecf.dominio.modelo.backup.FormaBackupEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.util.Date;
import java.util.List;

public class BackupService extends VelvonorService<Backup> {

	private Backup backup;

	@Override
	protected BackupRepository getRepository() {
		return getInjector().getInstance(BackupRepository.class);
	}

	public void salvar() {
		getRepository().saveOrUpdate(backup);
	}

	public void salvar(Backup backup) {
		getRepository().saveOrUpdate(backup);
	}

	public void remover() {
		getRepository().delete(backup);
	}

	public List<Backup> findAll() {
		return getRepository().findAll();
	}

	public Backup find(Long id) {
		return getRepository().find(id);
	}

	public List<Backup> findByDocFiscaisMes() {
		// The reference date is the first day of the month at index lastMonth() - 1, with its time
		// cleared by zerarHoras; findByDocFiscaisMesErro computes the same date, so both queries
		// receive the same value.
		Date data = DateHelper.zerarHoras(DateHelper.getPrimeiroDiaMes(DateHelper.lastMonth() - 1));
		return getRepository().findByDocFiscaisMes(data);
	}

	public List<Backup> findByDocFiscaisMesErro() {
		Date data = DateHelper.zerarHoras(DateHelper.getPrimeiroDiaMes(DateHelper.lastMonth() - 1));
		return getRepository().findByDocFiscaisMesErro(data);
	}

	public List<Backup> findByPeriodo(Date dataInicial, Date dataFinal) {
		return getRepository().findByPeriodo(dataInicial, dataFinal);
	}
	
	public List<Backup> findByPeriodoErro(Date dataInicial, Date dataFinal) {
		return getRepository().findByPeriodoErro(dataInicial, dataFinal);
	}

	public boolean geradoBackupDiarioBanco() {
		// The boolean comes straight from findByBancoDiario; no date or company is passed from
		// here.
		return getRepository().findByBancoDiario();
	}

	public boolean geradoBackupAutomaticoDocFiscais(Date data, FormaBackupEnum forma) {
		return getRepository().findByBackupAutomaticoDocFiscaisMes(data, forma, EmpresaHelper.getEmpresaLogada());
	}
	
	public boolean geradoBackupAutomaticoDocFiscaisRetificacao(Date data) {
		return getRepository().findByBackupAutomaticoDocFiscaisMesRetificacao(data, EmpresaHelper.getEmpresaLogada());
	}
	
	public boolean geradoBackupAutomaticoDocFiscais(Date data, FormaBackupEnum forma, Empresa empresa) {
		// This overload takes an explicit company instead of reading the logged-in one from
		// EmpresaHelper.
		return getRepository().findByBackupAutomaticoDocFiscaisMes(data, forma, empresa);
	}

	public Backup getBackup() {
		return backup;
	}

	public void setBackup(Backup backup) {
		this.backup = backup;
	}

	@Override
	public boolean isDirty() {
		return this.isDirtyObject(backup);
	}
}
