/*
 * Creates and persists the states a manifest's route passes through. One current PercursoManifesto
 * is held in a field, and salvar, remover and isDirty all act on it, so setPercursoManifesto must
 * be called before them. getNovoPercursoManifesto builds a fresh entry from a manifest without
 * storing it in the field or saving it.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.PercursoManifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.PercursoManifestoRepository;

import java.util.List;

public class PercursoManifestoService extends VelvonorService<PercursoManifesto>{

	private PercursoManifesto percursoManifesto;
	
	

	/**
	 * The repository is looked up from the injector on every call rather than kept in a field.
	 */
	protected PercursoManifestoRepository getRepository() {
		return getInjector().getInstance(PercursoManifestoRepository.class); 
	}

	public PercursoManifesto getPercursoManifesto() {
		return percursoManifesto;
	}
	
	public void setPercursoManifesto(PercursoManifesto campoAdicional) {
		this.percursoManifesto = campoAdicional;
	}
	
	public List<PercursoManifesto> findAll(){
		return getRepository().findAll();
	}
	
	public void salvar(){
		getRepository().saveOrUpdate(percursoManifesto);
	}
	
	public void remover(){
		getRepository().delete(percursoManifesto);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(percursoManifesto);
	}
	
	public PercursoManifesto getNovoPercursoManifesto(Manifesto manifesto, Estado uf) {
		PercursoManifesto percurso = new PercursoManifesto();
		percurso.setDataInicialViagem(manifesto.getDataInicioViagem());
		percurso.setEstadoPercorrido(uf);
		percurso.setManifesto(manifesto);
		// The sequence is the manifest's current route count plus one, so a manifest with 2
		// entries yields 3. The new entry is not appended to that list here, so two calls before
		// adding either one give the same number. A null list throws.
		percurso.setSequencia((long)(manifesto.getPercursoManifesto().size()+1));
		return percurso;
	}
}
