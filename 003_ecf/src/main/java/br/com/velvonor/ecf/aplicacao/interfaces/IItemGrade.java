/*
 * Contract for objects carrying one ItemGradeProdutoColuna, which callers read and replace through
 * this getter and setter pair.
 */
package br.com.velvonor.ecf.aplicacao.interfaces;

import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoColuna;

public interface IItemGrade {
	
	public ItemGradeProdutoColuna getItemGradeProduto();
	
	public void setItemGradeProduto(ItemGradeProdutoColuna item);
	
}
