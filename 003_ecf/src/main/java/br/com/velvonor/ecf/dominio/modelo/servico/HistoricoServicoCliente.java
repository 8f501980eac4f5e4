/*
 * Mutable holder for one row of a client's or supplier's service history, returned in a list by
 * ServicoRepository.getHistoricoServicosClienteFornecedor; it has only getters and setters and
 * enforces no rule between its fields.
 */
package br.com.velvonor.ecf.dominio.modelo.servico;

import java.math.BigDecimal;
import java.util.Date;

public class HistoricoServicoCliente {
	
	private Date dataEmissao;
	private String descricaoServico;
	private BigDecimal valorServico;
	private BigDecimal valorDesconto;
	/**
	 * Stored exactly as set; nothing here derives it from valorServico and valorDesconto, so
	 * whoever fills the row must keep the three amounts consistent.
	 */
	private BigDecimal valorLiquidoServico;
	private String tipo;
	
	public Date getDataEmissao() {
		return dataEmissao;
	}
	
	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}
	
	public String getDescricaoServico() {
		return descricaoServico;
	}

	public void setDescricaoServico(String descricaoServico) {
		this.descricaoServico = descricaoServico;
	}

	public BigDecimal getValorServico() {
		return valorServico;
	}

	public void setValorServico(BigDecimal valorServico) {
		this.valorServico = valorServico;
	}

	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(BigDecimal valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public BigDecimal getValorLiquidoServico() {
		return valorLiquidoServico;
	}

	public void setValorLiquidoServico(BigDecimal valorLiquidoServico) {
		this.valorLiquidoServico = valorLiquidoServico;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	


	
	

}
