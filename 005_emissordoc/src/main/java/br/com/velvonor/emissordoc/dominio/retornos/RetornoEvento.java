/*
 * Mutable holder for the result of sending an event. It is read through IRetornoEvento and filled
 * through setters, with no checks and no defaults, so unset fields stay null.
 */
package br.com.velvonor.emissordoc.dominio.retornos;

import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoEvento;

public class RetornoEvento implements IRetornoEvento {

	/**
	 * As in RetornoCancelamentoNota, the lote code and message are held apart from the per-return
	 * code and message.
	 */
	private String codigoRetornoLote;
	private String mensagemRetornoLote;
	private String codigoRetorno;
	private String mensagemRetorno;
	/**
	 * Keeps both the XML that was sent and the XML that came back, so one object carries both
	 * sides of the exchange.
	 */
	private String xmlEnvio;
	private String xmlRetorno;
	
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
	public String getXmlEnvio() {
		return xmlEnvio;
	}
	public void setXmlEnvio(String xmlEnvio) {
		this.xmlEnvio = xmlEnvio;
	}
	
	@Override
	public String getXmlRetorno() {
		return xmlRetorno;
	}
	public void setXmlRetorno(String xmlRetorno) {
		this.xmlRetorno = xmlRetorno;
	}
}
