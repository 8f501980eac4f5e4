/*
 * Service for VeiculoCte records that passes queries to a VeiculoCteRepository taken from the
 * injector on every call. It keeps one current vehicle, set through setVeiculo, which salvar(),
 * excluir() and isDirty() act on. The filtered lists (active, disabled, traction, trailer, own,
 * third-party, oil-change warning) are left to the repository, and nothing is filtered or cached
 * here.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCteRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.util.List;

@SuppressWarnings("serial")
public class VeiculoCteService extends VelvonorService<VeiculoCte> {
	
	/**
	 * The field is protected, so subclasses can read or replace the current vehicle directly.
	 */
	protected VeiculoCte veiculoCte;

	@Override
	protected VeiculoCteRepository getRepository() {
		return getInjector().getInstance(VeiculoCteRepository.class);
	}

	/**
	 * Saves the held vehicle, while the overload saves the one passed in and leaves the field
	 * unchanged.
	 */
	public void salvar() {
		getRepository().saveOrUpdate(veiculoCte);
	}
	
	public void salvar(VeiculoCte veiculo) {
		getRepository().saveOrUpdate(veiculo);
	}
	
	public List<VeiculoCte> findAll(){
		return getRepository().findAll();
	}
	
	/**
	 * Unlike findAll(), this is scoped to the Empresa passed in.
	 */
	public List<VeiculoCte> findAll(Empresa emp){
		return getRepository().findAll(emp);
	}
	
	public List<VeiculoCte> findAllAtivo(){
		return getRepository().findAllAtivo();
	}
	
	public List<VeiculoCte> findAllDesativados(){
		return getRepository().findAllDesativados();
	}
		
	public VeiculoCte find(Long id) {
		return getRepository().find(id);
	}
	
	/**
	 * Looks up a vehicle by its plate across every company, not only the logged one.
	 */
	public VeiculoCte findByPlacaTodasEmpresas(String placa) {
		return getRepository().findByPlacaTodasEmpresas(placa);
	}
	
	public List<VeiculoCte> findAllTracao(){
		return getRepository().findAllTracao();
	}
	
	public List<VeiculoCte> findAllReboque(){
		return getRepository().findAllReboque();
	}

	/**
	 * Deletes the held vehicle and does not clear the field afterwards.
	 */
	public void excluir() {
		getRepository().delete(veiculoCte);		
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(veiculoCte);
	}

	public VeiculoCte getVeiculo() {
		return veiculoCte;
	}

	public void setVeiculo(VeiculoCte veiculoCte) {
		this.veiculoCte = veiculoCte;
	}

	public List<VeiculoCte> getVeiculosProprios() {
		return getRepository().getVeiculosProprios();
	}

	public List<VeiculoCte> getVeiculosTerceiros() {
		return getRepository().getVeiculosTerceiros();
	}
	
	public List<VeiculoCte> getVeiculosTracao() {
		return getRepository().getVeiculosTracao();
	}
	
	public List<VeiculoCte> getVeiculosTracaoTodos() {
		return getRepository().getVeiculosTracaoTodos();
	}
	
	public List<VeiculoCte> findAvisoVeiculoTrocaOleo() {
		return getRepository().findAvisoVeiculoTrocaOleo();
	}
	
	public List<VeiculoCte> getVeiculosReboqueTodos() {
		return getRepository().getVeiculosReboqueTodos();
	}
	
	public List<VeiculoCte> getVeiculosReboque() {
		return getRepository().getVeiculosReboque();
	}
	
	public List<VeiculoCte> findAllVeiculosCteDesativados() {
		return getRepository().findAllVeiculosCteDesativados();
	}
}
