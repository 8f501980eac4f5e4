/*
 * Service for the ItemGradeProdutoColuna cells of a product's grade, passing saves and queries to
 * an ItemGradeProdutoColunaRepository obtained from the injector each time. Besides saving, it
 * lists the cells of one row item, looks up a cell by barcode together with a product, and asks
 * the repository for a cell's reserved stock quantity.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoColuna;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoColunaRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoLinha;

import java.math.BigDecimal;
import java.util.List;

public class ItemGradeProdutoColunaService extends VelvonorService<ItemGradeProdutoColuna> {
	
	protected ItemGradeProdutoColuna itemGradeProdutoColuna;
	
	public void salvar(){
		getRepository().saveOrUpdate(itemGradeProdutoColuna);
	}
	
	/**
	 * Saves the argument, not the held field, which stays as it was.
	 */
	public void salvar(ItemGradeProdutoColuna itemGradeProdutoColuna){
		getRepository().saveOrUpdate(itemGradeProdutoColuna);
	}
	
	public List<ItemGradeProdutoColuna> findAllItemGradeProdutoLinha(ItemGradeProdutoLinha linha){
		return getRepository().findAllItemGradeProdutoLinha(linha);
	}
	
	public ItemGradeProdutoColuna buscarItemCodigo(String codigoBarras, Produto produto){
		return getRepository().buscarItemCodigo(codigoBarras, produto);
	}

	public BigDecimal getQuantidadeEstoqueReservado(ItemGradeProdutoColuna itemGrade){
		return getRepository().getQuantidadeEstoqueReservado(itemGrade);
	}
	
	@Override
	protected ItemGradeProdutoColunaRepository getRepository() {
		return InjectorHelper.getInjector().getInstance(ItemGradeProdutoColunaRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(itemGradeProdutoColuna);
	}

	public ItemGradeProdutoColuna getItemGradeProdutoColuna() {
		return itemGradeProdutoColuna;
	}

	public void setItemGradeProdutoColuna(
			ItemGradeProdutoColuna itemGradeProdutoColuna) {
		this.itemGradeProdutoColuna = itemGradeProdutoColuna;
	}

	/**
	 * A plain id lookup through the repository's find; unlike the no-argument salvar it ignores
	 * the held itemGradeProdutoColuna.
	 */
	public ItemGradeProdutoColuna findItem(Long id) {
		return getRepository().find(id);
	}
	
}
