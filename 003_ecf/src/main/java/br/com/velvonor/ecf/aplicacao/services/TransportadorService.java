/*
 * Keeps one Transportador as the current record and passes saves, deletes and vehicle lookups to a
 * TransportadorRepository taken from the injector. Callers set the record with setTransportador
 * first, because salvar, remove, adicionarVeiculo and isDirty all act on that field.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.dominio.modelo.transportador.TransportadorRepository;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;

import java.util.List;

public class TransportadorService extends VelvonorService<Transportador> {

	protected Transportador transportador;
	
	
	/**
	 * Asks the injector for the repository on every call instead of keeping a reference.
	 */
	protected TransportadorRepository getRepository(){
		return getInjector().getInstance(TransportadorRepository.class);
	}

	public Transportador getTransportador() {
		return transportador;
	}

	public void setTransportador(Transportador transportador) {
		this.transportador = transportador;
	}
	
	public List<Transportador> findAll(){
		return getRepository().findAll();		
	}

	public void salvar() {
		transportador.setEmail(transportador.getEmail());
		getRepository().saveOrUpdate(transportador);
	}

	public void remove() {
		getRepository().delete(transportador);
	}

	public void removerVeiculo(Veiculo v) {
		getRepository().removerVeiculo(v);
	}

	public List<Transportador> findDesativados() {
		return getRepository().findDesativados();
	}

	public List<Veiculo> findAllVeiculos() {		
		return getRepository().findAllVeiculos();
	}

	public Veiculo findVeiculo(String placa) {
		return getRepository().findVeiculo(placa);
	}
	
	/**
	 * Changes only the held Transportador in memory. Nothing reaches the repository until salvar
	 * is called, unlike removerVeiculo, which goes straight to it.
	 */
	public void adicionarVeiculo(Veiculo v) {
		transportador.adicionarVeiculo(v);
		
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(transportador);
	}





}
