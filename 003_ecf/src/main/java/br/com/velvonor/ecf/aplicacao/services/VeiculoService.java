/*
 * Service for Veiculo records that keeps one current Veiculo for salvar(), remove() and isDirty(),
 * and sends each call to a VeiculoRepository fetched from the injector.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;
import br.com.velvonor.ecf.dominio.modelo.veiculo.VeiculoRepository;

import java.util.List;

@SuppressWarnings("serial")
public class VeiculoService extends VelvonorService<Veiculo> {
	
	protected Veiculo veiculo;

	@Override
	protected VeiculoRepository getRepository() {
		return getInjector().getInstance(VeiculoRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(veiculo);
	}
	
	public List<Veiculo> findAll() {
		return getRepository().findAll();
	}
	
	public void salvar(){
		getRepository().saveOrUpdate(veiculo);
	}
	
	public void salvar(Veiculo veiculo){
		getRepository().saveOrUpdate(veiculo);
	}
	
	public void remove() {
		getRepository().delete(veiculo);
	}
	
	/**
	 * Returns the same repository findAll result as findAll().
	 */
	public List<Veiculo> findAllVeiculos(){
		return getRepository().findAll();
	}
	
	/**
	 * Returns a list, so a plate may match more than one Veiculo.
	 */
	public List<Veiculo> findVeiculoByPlaca(String placa){
		return getRepository().findVeiculoByPlaca(placa);
	}
	
	public Veiculo getVeiculo() {
		return veiculo;
	}
	
	public void setVeiculo(Veiculo veiculo) {
		this.veiculo = veiculo;
	}
}
