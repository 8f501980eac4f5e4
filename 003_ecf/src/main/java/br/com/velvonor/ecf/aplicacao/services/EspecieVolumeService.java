/*
 * Service for EspecieVolume records that passes calls to an EspecieVolumeRepository from the
 * injector. Besides plain delegation, excluirDesativarRegistro and reativarRegistro act on the
 * held especie, write a log4j message and return the Eclipse OK status. The no-argument
 * saveOrUpdate and delete also act on that field, so setEspecie must be called first.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.especieVolume.EspecieVolume;
import br.com.velvonor.ecf.dominio.modelo.especieVolume.EspecieVolumeRepository;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class EspecieVolumeService extends VelvonorService<EspecieVolume> {

    private Logger log = Logger.getLogger(EspecieVolumeService.class);

    private EspecieVolume especie;

    public EspecieVolume getEspecie() {
	return especie;
    }

    public void setEspecie(EspecieVolume especie) {
	this.especie = especie;
    }

    @Override
    protected EspecieVolumeRepository getRepository() {
	// Reaches the same injector that the base getInjector returns, but through InjectorHelper
	// directly.
	return InjectorHelper.getInjector().getInstance(EspecieVolumeRepository.class);
    }

    public List<EspecieVolume> findAll() {
	return this.getRepository().findAll();
    }

    public List<EspecieVolume> findAllDesativados() {
	return this.getRepository().findAllDesativados();
    }

    public EspecieVolume find(Long id) {
	return this.getRepository().find(id);
    }

    public void saveOrUpdate() {
	this.getRepository().saveOrUpdate(this.especie);
    }

    public void saveOrUpdate(EspecieVolume especie) {
	this.getRepository().saveOrUpdate(especie);
    }

    public void delete() {
	this.getRepository().delete(this.especie);
    }

    public boolean findByDescricao(String descricao) {
	// Returns the boolean from the repository's findByDesc rather than a record.
	return this.getRepository().findByDesc(descricao);
    }

    @Override
    public boolean isDirty() {
	return isDirtyObject(this.especie);
    }

    public IStatus excluirDesativarRegistro() {
	// Runs delete on the held especie before logging. An exception from the repository propagates,
	// so OK_STATUS is returned only after delete completes.
	this.delete();
	log.info("Especie volume desativado com sucesso");

	return Status.OK_STATUS;
    }

    public IStatus reativarRegistro() {
	// especie must be set. The flag is changed on the held object before saveOrUpdate, so the
	// saved state has ativo set to true.
	this.especie.setAtivo(true);
	this.saveOrUpdate();
	log.info("Especie volume reativada com sucesso");

	return Status.OK_STATUS;
    }
}
