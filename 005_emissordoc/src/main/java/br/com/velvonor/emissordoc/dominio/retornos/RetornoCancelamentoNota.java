/*
 * Mutable holder for the result of a note cancellation. Callers read it through
 * IRetornoCancelamentoNota, while the plain setters let the producing code fill it one field at a
 * time. There is no constructor logic and no validation, so any field left unset reads back as
 * null.
 */
package br.com.velvonor.emissordoc.dominio.retornos;

import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoCancelamentoNota;

import java.util.Date;

public class RetornoCancelamentoNota implements IRetornoCancelamentoNota {
	
	/**
	 * Two code and message pairs are kept apart here, one for the lote and one for the single
	 * return. Nothing in this class links or checks them against each other.
	 */
	private String codigoRetornoLote;
	private String mensagemRetornoLote;
	private String codigoRetorno;
	private String mensagemRetorno;
	/**
	 * Raw XML text of the cancellation return, stored exactly as it is passed in, with no parsing.
	 */
	private String xmlRetornoCancelamento;
	/**
	 * The mutable Date is stored and returned by the same reference. A caller that changes the
	 * object it passed in or got back also changes the value held here.
	 */
	private Date dataCancelamento;
	
	@Override
	public String getCodigoRetornoLote() {
		return codigoRetornoLote;
	}
	public void setCodigoRetornoLote(String codigoRetornoLote) {
		this.codigoRetornoLote = codigoRetornoLote;
	}
	
	@Override
	public String getMensagemRetornoLote() {
		return mensagemRetornoLote;
	}
	public void setMensagemRetornoLote(String mensagemRetornoLote) {
		this.mensagemRetornoLote = mensagemRetornoLote;
	}
	
	@Override
	public String getCodigoRetorno() {
		return codigoRetorno;
	}
	public void setCodigoRetorno(String codigoRetorno) {
		this.codigoRetorno = codigoRetorno;
	}
	
	@Override
	public String getMensagemRetorno() {
		return mensagemRetorno;
	}
	public void setMensagemRetorno(String mensagemRetorno) {
		this.mensagemRetorno = mensagemRetorno;
	}
	
	@Override
	public String getXmlRetornoCancelamento() {
		return xmlRetornoCancelamento;
	}
	public void setXmlRetornoCancelamento(String xmlRetornoCancelamento) {
		this.xmlRetornoCancelamento = xmlRetornoCancelamento;
	}
	
	@Override
	public Date getDataCancelamento() {
		return dataCancelamento;
	}
	public void setDataCancelamento(Date dataCancelamento) {
		this.dataCancelamento = dataCancelamento;
	}
}
