/*
 * Mirrors one order item for ProVendas: the full constructor copies reference code, description,
 * quantity and amounts from an ItemPedido, and colorSemProduto chooses the label color from
 * whether the linked product has an ECF counterpart.
 */
package br.com.velvonor.ecf.dominio.modelo.proVendas.pedido;

import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.proVendas.produto.ProdutoProVendas;

import java.math.BigDecimal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.wb.swt.ResourceManager;

public class PedidoItemProVendas {
	private Long id;
	private String produto_referencia;
	/**
	 * Neither constructor sets this field, so it must be filled elsewhere before colorSemProduto
	 * runs, or getProduto() returns null and that call throws NullPointerException.
	 */
	private ProdutoProVendas produto;
	private BigDecimal quantidade;
	private BigDecimal valor_unitario;
	private BigDecimal valor_descontos;
	private BigDecimal valor_total;
	private String produto_descricao;
	public Long getId() {
		return id;
	}
	public String getProduto_referencia() {
		return produto_referencia;
	}
	public ProdutoProVendas getProduto() {
		return produto;
	}
	public BigDecimal getQuantidade() {
		return quantidade;
	}
	public BigDecimal getValor_unitario() {
		return valor_unitario;
	}
	public BigDecimal getValor_descontos() {
		return valor_descontos;
	}
	public BigDecimal getValor_total() {
		return valor_total;
	}
	
	public String getProduto_descricao() {
		return produto_descricao;
	}
	
	// cor da label: vermelho quando o produto não tem correspondente no ECF
	public Color colorSemProduto(){
		if(getProduto().getProdutoEcf() == null){
			return ResourceManager.getColor(SWT.COLOR_RED);
		}else{
			return ResourceManager.getColor(SWT.COLOR_BLACK);
		}
	}
	
	// construtor vazio
	public PedidoItemProVendas(){
	}
	
	// construtor completo
	public PedidoItemProVendas(ItemPedido item){
		// The item's product is read for both its internal code and its description, so
		// item.getProduto() must not be null.
		this.produto_referencia = item.getProduto().getCodigoInterno();
		this.quantidade = item.getQuantidade();
		this.valor_unitario = item.getValorUnitario();
		this.valor_descontos = item.getValorDesconto();
		this.valor_total = item.getValorTotal();
		this.produto_descricao = item.getProduto().getDescricao();
		// id takes the item's ProVendas id, not a local database id.
		this.id = item.getIdProVendas();
	}

}
