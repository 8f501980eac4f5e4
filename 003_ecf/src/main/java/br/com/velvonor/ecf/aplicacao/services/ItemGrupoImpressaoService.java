/*
 * Handles ItemGrupoImpressao entities: one current item is used by salvar, remover and isDirty,
 * and lookups are delegated to a repository obtained from the injector on each call. It adds a
 * query for the items linked to a given Produto.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.itemGrupoImpressao.ItemGrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.itemGrupoImpressao.ItemGrupoImpressaoRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.List;

public class ItemGrupoImpressaoService extends VelvonorService<ItemGrupoImpressao> {
	
	/**
	 * Declared protected, so subclasses and classes in the same package can read and replace the
	 * current item directly.
	 */
	protected ItemGrupoImpressao itemGrupoImpressao;

	@Override
	protected ItemGrupoImpressaoRepository getRepository() {
		return getInjector().getInstance(ItemGrupoImpressaoRepository.class);
	}
	
	public void salvar(){
		getRepository().saveOrUpdate(itemGrupoImpressao);
	}
	
	public void remover(){
		getRepository().delete(itemGrupoImpressao);
	}
	

	public List<ItemGrupoImpressao> findAll(){
		return getRepository().findAll();
	}
	
	public ItemGrupoImpressao find(Long id){
		return getRepository().find(id);
	}
	
	@Override
	public boolean isDirty() {
		return  isDirtyObject(itemGrupoImpressao);
	}

	public ItemGrupoImpressao getItemGrupoImpressao() {
		return itemGrupoImpressao;
	}

	public void setItemGrupoImpressao(ItemGrupoImpressao itemGrupoImpressao) {
		this.itemGrupoImpressao  = itemGrupoImpressao;
	}
	
	/**
	 * The repository query decides which items match the product and in what order they come back.
	 */
	public List<ItemGrupoImpressao> findItemGrupoImpressaoByProduto(Produto produto){
		return getRepository().findItemGrupoImpressaoByProduto(produto);
	}
}
