/*
 * Builds the ProVendas view of one order payment from a FormaPagamentoPedido, sending card brand
 * and card machine through the integrator API as it copies them, then reports whether the linked
 * ProVendas records have ECF counterparts. The constructor fills the reference strings and
 * installments, but not the forma_pagamento, bandeira_cartao or maquina_cartao objects, so those
 * must be populated before the checks run. hasErrorPagamento joins the three checks, and
 * colorPagamento turns the result into red or black.
 */
package br.com.velvonor.ecf.dominio.modelo.proVendas.pedido;

import br.com.velvonor.ecf.api.IntegradorProVendasApi;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pedido.FormaPagamentoPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.ParcelaPagamentoPedido;
import br.com.velvonor.ecf.dominio.modelo.proVendas.formaPagamento.BandeiraCartaoProVendas;
import br.com.velvonor.ecf.dominio.modelo.proVendas.formaPagamento.FormaPagamentoProVendas;
import br.com.velvonor.ecf.dominio.modelo.proVendas.formaPagamento.MaquinaCartaoProVendas;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.wb.swt.ResourceManager;

public class PedidoPagamentoProVendas {
	
	private Long id;
	private String forma_pagamento_referencia;
	private FormaPagamentoProVendas forma_pagamento;
	private BigDecimal valor;
	private boolean avista;
	private Long numero_parcelas;
	private List<ParcelaPagamentoProVendas> parcela_pagamentos = Lists.newArrayList();
	private BandeiraCartaoProVendas bandeira_cartao;
	private String bandeira_cartao_referencia;
	private MaquinaCartaoProVendas maquina_cartao;
	private String maquina_cartao_referencia;
	private String numero_transacao;
	
	public Long getId() {
		return id;
	}
	public String getForma_pagamento_referencia() {
		return forma_pagamento_referencia;
	}
	public FormaPagamentoProVendas getForma_pagamento() {
		return forma_pagamento;
	}
	public BigDecimal getValor() {
		return valor;
	}
	public boolean isAvista() {
		return avista;
	}
	public Long getNumero_parcelas() {
		return numero_parcelas;
	}
	public List<ParcelaPagamentoProVendas> getParcela_pagamentos() {
		return parcela_pagamentos;
	}
	public BandeiraCartaoProVendas getBandeira_cartao() {
		return bandeira_cartao;
	}
	public MaquinaCartaoProVendas getMaquina_cartao() {
		return maquina_cartao;
	}
	public String getBandeira_cartao_referencia() {
		return bandeira_cartao_referencia;
	}
	public String getMaquina_cartao_referencia() {
		return maquina_cartao_referencia;
	}
	public String getNumero_transacao() {
		return numero_transacao;
	}
	
	// verificações de correspondência com o ECF
	public boolean hasErrorFormaPagamento(){
		// A null forma_pagamento throws NullPointerException here; unlike brand and machine, the
		// payment form is treated as required.
		if(getForma_pagamento().getFormaPagamentoEcf() == null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * A missing brand counts as no error; only a brand that is present but has no ECF match is
	 * flagged.
	 */
	public boolean hasErrorBandeiraCartao(){
		if(getBandeira_cartao() != null){
			if(getBandeira_cartao().getBandeiraEcf() == null){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Same rule as the brand check: a missing machine is fine, and an unmatched machine is an
	 * error.
	 */
	public boolean hasErrorMaquinaCartao(){
		if(getMaquina_cartao() != null){
			if(getMaquina_cartao().getMaquinaCartaoEcf() == null){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	public boolean hasErrorPagamento(){
		// The checks short-circuit in the order form, brand, machine, so an exception from the
		// form check stops the other two.
		if(hasErrorFormaPagamento() || hasErrorBandeiraCartao() || hasErrorMaquinaCartao()){
			return true;
		}else{
			return false;
		}
		
	}
	
	public Color colorPagamento(){
		if(hasErrorPagamento()){
			return ResourceManager.getColor(SWT.COLOR_RED);
		}else{
			return ResourceManager.getColor(SWT.COLOR_BLACK);
		}
	}
	
	// construtor sem parametros
	public PedidoPagamentoProVendas(){
	}
	
	// construtor completo
	public PedidoPagamentoProVendas(FormaPagamentoPedido forma, IntegradorProVendasApi api){
		// The payment form's code becomes the reference string, and id is the ProVendas id of the
		// source payment.
		this.forma_pagamento_referencia = forma.getForma().getCodigo().toString();
		this.valor = forma.getValorPago();
		this.id = forma.getIdProVendas();
		
		// These empty defaults stand for payment forms other than the four card and voucher ones,
		// which never overwrite them.
		this.bandeira_cartao_referencia = "";
		this.maquina_cartao_referencia = "";
		this.numero_transacao = "";
		
		// bandeira da maquina e numero de transacao
		if(Lists.newArrayList(
				FormaPagamentoEnum.CARTAOCREDITO, 
				FormaPagamentoEnum.CARTAODEBITO, 
				FormaPagamentoEnum.VALEREFEICAO, 
				FormaPagamentoEnum.VALEALIMENTACAO).contains(forma.getForma())){
			// Brand and machine are each sent to the API before their reference is stored; the
			// brand reference uses its code, while the machine reference uses its id.
			if(forma.getBandeiraCartao() != null){
				api.sendBandeira(forma.getBandeiraCartao());
				this.bandeira_cartao_referencia = forma.getBandeiraCartao().getCodigo().toString();
			}
			if(forma.getMaquinaCartao() != null){
				api.sendMaquinaCartao(forma.getMaquinaCartao());
				this.maquina_cartao_referencia = forma.getMaquinaCartao().getId().toString();
			}
			// The transaction number is copied for the four card and voucher forms even when both
			// brand and machine are null.
			this.numero_transacao = forma.getNumeroTransacao();
		}
		
		// parcelas
		
		if(forma.getParcelas() != null){
			// The count equals the source list size: three ParcelaPagamentoPedido give
			// numero_parcelas 3 and three list entries. When parcelas is null, numero_parcelas
			// stays null and the list stays empty.
			this.numero_parcelas = new Long(forma.getParcelas().size());
			for(ParcelaPagamentoPedido parc: forma.getParcelas()){
				ParcelaPagamentoProVendas pag = new ParcelaPagamentoProVendas(parc);
				this.getParcela_pagamentos().add(pag);
			}
			
		}
	}

}
