/*
 * Holds one Tipo and forwards listing, lookups, saving, deleting and duplicate checks to a
 * TipoRepository from the injector. salvar(Tipo) stores its argument in the field before saving,
 * while saveOrUpdate, excluir and both checks use whatever the field holds. isDirty asks the
 * repository.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.tipo.Tipo;
import br.com.velvonor.ecf.dominio.modelo.tipo.TipoRepository;

import java.util.List;

public class TipoService  extends VelvonorService<Tipo>{

	protected Tipo tipo;
	
	@Override
	protected TipoRepository getRepository() {
		return getInjector().getInstance(TipoRepository.class);
	}

	@Override
	public boolean isDirty() {
		// The dirty state comes from the repository rather than from the held object.
		return getRepository().isDirty();
	}

	public Tipo getTipo() {
		return tipo;
	}
	
	public List<Tipo> findAll(){
		return getRepository().findAll();
	}

	public List<Tipo> findAllAtivos(){
		return getRepository().findAllAtivos();
	}
	
	public List<Tipo> findAllDesativados(){
		return getRepository().findAllDesativados();
	}
	
	public Tipo find(Long id) {
		return getRepository().find(id);
	}
	
	public void setTipo(Tipo tipo) {
		this.tipo = tipo;
	}
	
	public void salvar(Tipo tipo) {
		// The argument becomes the current record, so a later excluir or duplicate check targets
		// it.
		this.tipo = tipo;
		saveOrUpdate();
	}
	
	public void saveOrUpdate() {
		getRepository().saveOrUpdate(tipo);
	}
	public void excluir() {
		getRepository().delete(tipo);
	}
	
	public boolean isCodigoCadastrado() {
		// Code uniqueness is checked against getNumero. A match carrying this record's own id is
		// not a clash. A record with a null id clashes with any match.
		Tipo ser = getRepository().isCodigoCadastrado(tipo.getNumero());
		if (ser == null) {
			return false;
		}
		if (tipo.getId() != null && tipo.getId().equals(ser.getId())) {
			return false;
		}
		return true;
	}

	public boolean isDescricaoCadastrado() {
		// The description is trimmed before the lookup. A null description throws here.
		Tipo ser = getRepository().isDescricaoCadastrado(tipo.getDescricao().trim());
		if (ser == null) {
			return false;
		}
		if (tipo.getId() != null && tipo.getId().equals(ser.getId())) {
			return false;
		}
		return true;
	}
	

}
