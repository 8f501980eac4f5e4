/*
 * Service for backup parameters. One held ParametroBackup is saved by salvar() and checked by
 * isDirty, while salvar(ParametroBackup) persists the given instance without touching the field.
 * Lookups are made by company, either the one passed in or the logged-in one from EmpresaHelper.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.backup.ParametroBackup;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.backup.ParametroBackupRepository;

import java.util.List;

/**
 * Classe de serviço do backup
 * 
 */
public class ParametroBackupService extends VelvonorService<ParametroBackup> {

    /**
     * Null until setParametroBackup is called; salvar() and isDirty pass it as it is.
     */
    protected ParametroBackup parametroBackup;

    public void salvar() {
	getRepository().saveOrUpdate(parametroBackup);
    }

    public void salvar(final ParametroBackup parametroBackup) {
	getRepository().saveOrUpdate(parametroBackup);
    }

    public List<ParametroBackup> findAll() {
	return getRepository().findAll();
    }

    public ParametroBackup findParametroBackup(final Empresa emp) {
	return getRepository().findParametroBackup(emp);
    }

    /**
     * Same as findParametroBackup with the logged-in company. It does not store the result in
     * parametroBackup.
     */
    public ParametroBackup find() {
	return getRepository().findParametroBackup(EmpresaHelper.getEmpresaLogada());
    }

    public ParametroBackup getParametroBackup() {
	return parametroBackup;
    }

    public void setParametroBackup(final ParametroBackup parametroBackup) {
	this.parametroBackup = parametroBackup;
    }

    @Override
    protected ParametroBackupRepository getRepository() {
	return getInjector().getInstance(ParametroBackupRepository.class);
    }

    @Override
    public boolean isDirty() {
	return isDirtyObject(parametroBackup);
    }

}
