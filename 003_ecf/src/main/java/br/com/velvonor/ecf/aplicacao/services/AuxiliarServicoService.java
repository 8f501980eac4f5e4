/*
 * Wraps the service auxiliary repository around a held AuxiliarServico: setAuxiliarServico, then
 * salvar or remover, persists it, while salvar(AuxiliarServico) saves a given record without
 * touching the held one. Period queries come in a regular and an optimized form, and both pass the
 * dates unchanged.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServicoRepository;

import java.util.Date;
import java.util.List;

public class AuxiliarServicoService extends VelvonorService<AuxiliarServico> {

	protected AuxiliarServico auxiliarServico;
	
	@Override
	protected AuxiliarServicoRepository getRepository() {
		return getInjector().getInstance(AuxiliarServicoRepository.class);
	}
	
	public AuxiliarServico getAuxiliarServico() {
		return auxiliarServico;
	}
	
	public void setAuxiliarServico(AuxiliarServico AuxiliarServico) {
		this.auxiliarServico = AuxiliarServico;
	}
	
	public List<AuxiliarServico> findAll() {
		return getRepository().findAll();
	}
	
	public List<AuxiliarServico> findPeriodo(Date dataInicial, Date dataFinal) {
		return getRepository().findPeriodo(dataInicial, dataFinal);
	}
	
	public List<AuxiliarServico> findPeriodoOptimized(Date dataInicial, Date dataFinal) {
		return getRepository().findPeriodoOptimized(dataInicial, dataFinal);
	}
	
	public AuxiliarServico find(Long id) {
		return getRepository().find(id);
	}

	public void salvar() {
		getRepository().saveOrUpdate(auxiliarServico);		
	}
	
	public void salvar(AuxiliarServico auxiliarServico) {
		getRepository().saveOrUpdate(auxiliarServico);		
	}
	
	public void remover() {
		getRepository().delete(auxiliarServico);
	}
	
	@Override
	public boolean isDirty(){
		return getRepository().isDirty();
	}

	/**
	 * The next number comes from the repository; this service neither stores nor reserves it.
	 */
	public Long findProximoNumero() {
		return getRepository().findProximoNumero();
	}
}
