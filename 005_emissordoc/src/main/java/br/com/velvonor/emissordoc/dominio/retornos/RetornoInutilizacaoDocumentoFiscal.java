/*
 * Mutable holder for the result of an inutilização request. It implements IRetornoInutilizacao,
 * whose name differs from the class name. Every field is a String that is set and returned as is,
 * with no parsing or validation.
 */
package br.com.velvonor.emissordoc.dominio.retornos;

import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoInutilizacao;

public class RetornoInutilizacaoDocumentoFiscal implements IRetornoInutilizacao {

	private String codigoRetorno;
	private String mensagemRetorno;
	/**
	 * Raw XML returned for the request. The protocol number and chaveId below are stored
	 * separately and are not taken from this text here.
	 */
	private String conteudoXml;
	private String numeroProtocolo;
	private String chaveId;
	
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
	public String getConteudoXml() {
		return conteudoXml;
	}
	public void setConteudoXml(String conteudoXml) {
		this.conteudoXml = conteudoXml;
	}
	
	@Override
	public String getNumeroProtocolo() {
		return numeroProtocolo;
	}
	public void setNumeroProtocolo(String numeroProtocolo) {
		this.numeroProtocolo = numeroProtocolo;
	}
	
	@Override
	public String getChaveId() {
		return chaveId;
	}
	public void setChaveId(String chaveId) {
		this.chaveId = chaveId;
	}
}
