/*
 * Holds one TerceiroCte in a field and delegates saving, deleting and lookups to a
 * TerceiroCteRepository resolved from the injector on each call. salvar, excluir, isDirty and
 * isDesativado read the field, so setTerceiro must run first. The find methods and
 * getTerceiroByCpf take their own arguments and leave the field alone.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cte.modal.TerceiroCte;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.TerceiroCteRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.util.List;

public class TerceiroCteService  extends VelvonorService<TerceiroCte>{

	protected TerceiroCte terceiro;

	public void salvar() {
		getRepository().saveOrUpdate(terceiro);
	}
	
	public List<TerceiroCte> findAll() {
		return getRepository().findAll();
	}
	
	public List<TerceiroCte> findAll(Empresa emp){
		return getRepository().findAll(emp);
	}
	
	public TerceiroCte find(Long id) {
		return getRepository().find(id);
		
	}
	
	public void excluir() {
		getRepository().delete(terceiro);
	}

	

	@Override
	protected TerceiroCteRepository getRepository() {
		return getInjector().getInstance(TerceiroCteRepository.class);
	}

	public TerceiroCte getTerceiroByCpf(String cpf) {
		// The CPF text goes to the repository as given, with no trimming or formatting here.
		return getRepository().getTerceiroByCpf(cpf);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(terceiro);
	}

	public TerceiroCte getTerceiro() {
		return terceiro;
	}

	public void setTerceiro(TerceiroCte terceiro) {
		this.terceiro = terceiro;
	}
	
	public boolean isDesativado() {
		// True when the held record's active flag is false. It dereferences the field, so an unset
		// field throws NullPointerException.
		return !terceiro.getAtivo();
	}
	
}
