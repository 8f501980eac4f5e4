/*
 * Describes one sale line: unit price, quantity, discounts, product, kit product, service,
 * promotion, service fee and total, with each discount and fee also kept in a separate Prazo
 * variant.
 */
package br.com.velvonor.ecf.aplicacao.interfaces;

import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;

import java.math.BigDecimal;

public interface IItemVenda
{
	BigDecimal getValorUnitario();

	BigDecimal getValorDesconto();

	BigDecimal getValorDescontoPrazo();

	BigDecimal getQuantidade();

	Produto getProduto();

	Produto getKitProduto();

	Servico getServico();
	
	void setValorDesconto(BigDecimal valorDesconto);

	void setValorDescontoPrazo(BigDecimal valorDescontoPrazo);

	void setQuantidade(BigDecimal quantidade);

	PromocaoProduto getPromocaoProduto();
	void setPromocaoProduto(PromocaoProduto promocaoProduto);

	void setValorTaxaServico(BigDecimal valorTaxaServico);
	
	BigDecimal getValorTaxaServico();

	BigDecimal getValorTaxaServicoPrazo();
	
	void setValorTaxaServicoPrazo(BigDecimal valorTaxaServicoPrazo);
	
	void setValorTotal(BigDecimal valorTotal);
	
	BigDecimal getValorTotal();
	
	/**
	 * Redeclaring clone here makes it public, so implementers must override Object.clone publicly
	 * and callers must handle the checked exception.
	 */
	Object clone() throws CloneNotSupportedException;
}
