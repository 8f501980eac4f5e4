/*
 * Holds one TipoContato and forwards listing, lookups, saving and deleting to a
 * TipoContatoRepository from the injector. salvar() and remover() act on the field, while
 * salvar(TipoContato) saves the given object without storing it.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.contato.TipoContato;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.TipoContatoRepository;

import java.util.List;

public class TipoContatoService  extends VelvonorService<TipoContato>{

	private TipoContato tipoContato;
	
	@Override
	protected TipoContatoRepository getRepository() {
		return getInjector().getInstance(TipoContatoRepository.class);
	}

	public TipoContato getTipoContato() {
		return tipoContato;
	}

	public void setTipoContato(TipoContato tipoContato) {
		this.tipoContato = tipoContato;
	}
	
	public List<TipoContato> findAll(){
		return getRepository().findAll();
	}
	
	public List<TipoContato> findAllAtivos(){
		return getRepository().findAllAtivos();
	}
	
	public TipoContato find(Long id) {
		return getRepository().find(id);
	}
	
	public void salvar() {
		getRepository().saveOrUpdate(tipoContato);
	}
	
	public void salvar(TipoContato contato) {
		// The held field is left untouched, so a later salvar() or remover() still targets the
		// record set earlier.
		getRepository().saveOrUpdate(contato);
	}
	public void remover() {
		getRepository().delete(tipoContato);
	}

	@Override
	public boolean isDirty() {
		// The dirty state comes from the repository rather than from the held object via
		// isDirtyObject.
		return getRepository().isDirty();
	}

	

}
