/*
 * Service for GradeProduto records that delegates persistence and lookups to a
 * GradeProdutoRepository fetched from the injector on every call. The held gradeProduto is what
 * the no-argument salvar, desativar and isDirty act on, so it must be set first.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.GradeProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.GradeProdutoRepository;

import java.util.List;

public class GradeProdutoService extends VelvonorService<GradeProduto> {
	
	protected GradeProduto gradeProduto;
	
	public void salvar(){
		getRepository().saveOrUpdate(gradeProduto);
	}
	
	/**
	 * The parameter shadows the field, so saving this way leaves the held gradeProduto unchanged.
	 */
	public void salvar(GradeProduto gradeProduto){
		getRepository().saveOrUpdate(gradeProduto);
	}
	
	/**
	 * Deactivation here is the repository's delete applied to the held gradeProduto.
	 */
	public void desativar(){
		getRepository().delete(gradeProduto);
	}

	public GradeProduto find(Long id){
		return getRepository().find(id);
	}
	
	public List<GradeProduto> findAllAtivos(){
		return getRepository().findAll();
	}
	
	public List<GradeProduto> findAllDesativadas(){
		return getRepository().findAllDesativadas();
	}
	
	public List<GradeProduto> findAllDesativadasByProduto(Produto produto){
		return getRepository().findAllDesativadasByProduto(produto);
	}

	public GradeProduto getGradeProduto() {
		return gradeProduto;
	}

	public void setGradeProduto(GradeProduto gradeProduto) {
		this.gradeProduto = gradeProduto;
	}

	@Override
	protected GradeProdutoRepository getRepository() {
		return InjectorHelper.getInjector().getInstance(GradeProdutoRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(gradeProduto);
	}
	
}
