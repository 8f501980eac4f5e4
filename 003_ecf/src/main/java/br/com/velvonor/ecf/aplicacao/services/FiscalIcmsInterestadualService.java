/*
 * Service for FiscalIcmsInterestadual records that passes calls to a repository from the injector.
 * salvar(), excluir and isDirty act on the held field, while salvar(FiscalIcmsInterestadual) saves
 * its argument. findByOrigemDestino looks up a record by a pair of state codes given as strings.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cte.modal.FiscalIcmsInterestadual;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.FiscalIcmsInterestadualRepository;

import java.util.List;

public class FiscalIcmsInterestadualService extends VelvonorService<FiscalIcmsInterestadual> {

    /**
     * Record for the no-argument salvar, excluir and isDirty; while it is null, isDirty returns
     * false.
     */
    private FiscalIcmsInterestadual fiscalIcmsInterestadual;

    public void salvar() {
	this.getRepository().saveOrUpdate(this.fiscalIcmsInterestadual);
    }

    public void salvar(FiscalIcmsInterestadual fiscalIcmsInterestadual) {
	this.getRepository().saveOrUpdate(fiscalIcmsInterestadual);
    }

    public List<FiscalIcmsInterestadual> findAll() {
	return this.getRepository().findAll();
    }

    public FiscalIcmsInterestadual find(Long id) {
	return this.getRepository().find(id);
    }

    public FiscalIcmsInterestadual findByOrigemDestino(String ufOrigem, String ufDestino) {
	// Reads a stored record for the origin and destination pair, unlike
	// EstadoService.aliquotaInterestadual, which computes a rate in code.
	return this.getRepository().findByOrigemDestino(ufOrigem, ufDestino);
    }

    public void excluir() {
	this.getRepository().delete(this.fiscalIcmsInterestadual);
    }

    @Override
    protected FiscalIcmsInterestadualRepository getRepository() {
	return getInjector().getInstance(FiscalIcmsInterestadualRepository.class);
    }

    @Override
    public boolean isDirty() {
	return isDirtyObject(fiscalIcmsInterestadual);
    }

    public FiscalIcmsInterestadual getFiscalIcmsInterestadual() {
	return fiscalIcmsInterestadual;
    }

    public void setFiscalIcmsInterestadual(FiscalIcmsInterestadual fiscalIcmsInterestadual) {
	this.fiscalIcmsInterestadual = fiscalIcmsInterestadual;
    }
}
