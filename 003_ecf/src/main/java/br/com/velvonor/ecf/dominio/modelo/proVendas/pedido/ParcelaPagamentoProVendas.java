/*
 * Holds one installment of an order payment in ProVendas form; the full constructor copies its due
 * date, amount and number from a ParcelaPagamentoPedido, and never sets id.
 */
package br.com.velvonor.ecf.dominio.modelo.proVendas.pedido;

import br.com.velvonor.ecf.dominio.modelo.pedido.ParcelaPagamentoPedido;

import java.math.BigDecimal;
import java.util.Date;

public class ParcelaPagamentoProVendas {
	
	private Long id;
	private Date vencimento;
	private BigDecimal valor;
	private Long parcela;
	
	public Long getId() {
		return id;
	}
	public Date getVencimento() {
		return vencimento;
	}
	public BigDecimal getValor() {
		return valor;
	}
	public Long getParcela() {
		return parcela;
	}
	
	// construtor vazio
	public ParcelaPagamentoProVendas(){
	}
	
	// construtor completo
	public ParcelaPagamentoProVendas(ParcelaPagamentoPedido parcelaPed){
		this.vencimento = parcelaPed.getDataVencimento();
		this.valor = parcelaPed.getValor();
		// longValue() unboxes the installment number, so a null number throws NullPointerException
		// here.
		this.parcela = parcelaPed.getNumeroParcela().longValue();
		
	}

}
