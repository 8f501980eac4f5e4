/*
 * Converts a Pedido into the ProVendas order shape, sending the client, each product, each payment
 * form, and card brands and machines to the integrator API while copying items, payments and
 * totals. It then reports whether the order matches ECF records. The checks read cliente, vendedor
 * and each item's produto, and the constructor sets none of these, so they must be filled before
 * any check runs. hasErrorPedido combines the client, seller, payment, item and divergence checks
 * into one result.
 */
package br.com.velvonor.ecf.dominio.modelo.proVendas.pedido;

import br.com.velvonor.ecf.api.IntegradorProVendasApi;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.pedido.FormaPagamentoPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.proVendas.cliente.ClienteProVendas;
import br.com.velvonor.ecf.dominio.modelo.proVendas.vendedor.VendedorProVendas;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class PedidoProVendas {
	private ClienteProVendas cliente;
	private Long cliente_referencia;
	private BigDecimal valor_descontos;
	private BigDecimal valor_total;
	private Long numero;
	private VendedorProVendas vendedor;
	private String vendedor_referencia;
	private String status;
	private List<PedidoItemProVendas> pedido_items = Lists.newArrayList();
	private List<PedidoPagamentoProVendas> pedido_pagamentos = Lists.newArrayList();
	private Date prazo_entrega;
	private Date validade;
	private String observacoes;
	private String referencia;
	private String qtd_itens;
	/**
	 * Set only through setVendedorInformado; hasErrorVendedor reads it when there is no ProVendas
	 * seller.
	 */
	private Funcionario vendedorInformado;
	
	public ClienteProVendas getCliente() {
		return cliente;
	}

	public Long getCliente_referencia() {
		return cliente_referencia;
	}

	public BigDecimal getValor_descontos() {
		return valor_descontos;
	}

	public BigDecimal getValor_total() {
		return valor_total;
	}

	public Long getNumero() {
		return numero;
	}

	public VendedorProVendas getVendedor() {
		return vendedor;
	}

	public String getVendedor_referencia() {
		return vendedor_referencia;
	}

	public String getStatus() {
		return status;
	}

	public List<PedidoItemProVendas> getPedido_items() {
		return pedido_items;
	}

	public List<PedidoPagamentoProVendas> getPedido_pagamentos() {
		return pedido_pagamentos;
	}

	public Date getPrazo_entrega() {
		return prazo_entrega;
	}

	public Date getValidade() {
		return validade;
	}

	public String getObservacoes() {
		return observacoes;
	}

	public String getReferencia() {
		return referencia;
	}

	public String getQtd_itens() {
		return qtd_itens;
	}

	public void setVendedorInformado(Funcionario vendedor){
		this.vendedorInformado = vendedor;
	}
	
	public Funcionario getVendedorInformado(){
		return this.vendedorInformado;
	}
	
	public boolean hasErrorCliente(){
		if(this.getCliente().getClienteEcf() == null){
			return true;
		}else{
			return false;
		}
	}

	public boolean hasDivergenciasCliente(){
		if(!getCliente().getDivergenciasCliente().isEmpty()){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean hasErrorVendedor(){
		if(getVendedor() != null){
			if(getVendedor().getVendedorEcf() == null){
				return true;
			}else{
				return false;
			}
		}else{
			// With no ProVendas seller, this is an error only when the logged-in company's
			// preference asks to alert on the seller and no Funcionario has been given.
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isAlertarVendedor() && this.getVendedorInformado() == null){
				return true;
			}else{
				return false;
			}
		}
	}
	
	public boolean hasErrorItens(){
		for(PedidoItemProVendas item: this.getPedido_items()){
			// Returns on the first item whose product lacks an ECF match; an empty item list gives
			// false.
			if(item.getProduto().getProdutoEcf() == null){
				return true;
			}
		}
		return false;
	}
	
	public boolean hasErrorPagamentos(){
		for(PedidoPagamentoProVendas pgt: getPedido_pagamentos()){
			if(pgt.hasErrorPagamento()){
				return true;
			}
		}
		return false;
	}
	
	public boolean hasErrorPedido(){
		// Because of short-circuiting, a null cliente throws before the seller is checked, and
		// client divergences are examined only when every earlier check passed.
		if(hasErrorCliente() || hasErrorVendedor() || hasErrorPagamentos() || hasErrorItens() || hasDivergenciasCliente()){
			return true;
		}else{
			return false;
		}
	}
	
	
	// construtor vazio
	public PedidoProVendas(){
	}
	
	// construtor completo
	public PedidoProVendas(Pedido pedido, IntegradorProVendasApi integradorApi){
	
		// The client is sent before its id is stored as the reference. Each product and payment
		// form is likewise sent before its copy is built, and the payment constructor also sends
		// the brand and machine.
		integradorApi.sendCliente(pedido.getCliente());
		this.cliente_referencia = pedido.getCliente().getId();
		
		// The seller reference is the Funcionario id as text; a missing seller throws
		// NullPointerException.
		this.vendedor_referencia = pedido.getVendedorFuncionario().getId().toString();
		
		for(ItemPedido item: pedido.getProdutos()){
			integradorApi.sendProduto(item.getProduto());
			PedidoItemProVendas itemPed = new PedidoItemProVendas(item);
			this.getPedido_items().add(itemPed);
		}
		
		for(FormaPagamentoPedido forma: pedido.getFormasPagamento()){
			integradorApi.sendFormaPagamento(forma.getForma());
			PedidoPagamentoProVendas pag = new PedidoPagamentoProVendas(forma, integradorApi);
			this.getPedido_pagamentos().add(pag);
		}
		
		this.valor_descontos = pedido.getDesconto();
		this.valor_total = pedido.getValorTotal();
		// numero holds the order's ProVendas number, while referencia below holds the local order
		// number.
		this.numero = pedido.getPedidoProVendas();
		// Only CONCLUIDO and CANCELADO map to a status string; any other status leaves status
		// null.
		if(pedido.getStatusPedido().equals(Status.CONCLUIDO)){
			this.status = "concluido";
		}else{
			if(pedido.getStatusPedido().equals(Status.CANCELADO)){
				this.status = "cancelado";
			}
		}
		
		this.prazo_entrega = pedido.getPrazoEntrega();
		this.validade = pedido.getValidade();
		this.observacoes = pedido.getObservacao();
		this.referencia = pedido.getNumeroPedido().toString();
		// qtd_itens counts item lines, not quantities: three ItemPedido with quantity 2 each give
		// "3".
		this.qtd_itens = pedido.getProdutos().size() + "";
	}


}
