/*
 * Mutable holder for the authorization outcome of one note. It keeps the receipt and protocol data
 * and links back to the batch return it came from. It is read through IRetornoNota and filled
 * through setters, and it does no validation, so unset fields read back as null.
 */
package br.com.velvonor.emissordoc.dominio.retornos;

import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoNota;

import java.util.Date;

public class RetornoNota implements IRetornoNota {
	
	private String codigoRetorno;
	private String mensagemRetorno;
	private String numeroRecibo;
	/**
	 * Stored by reference, not copied. Later changes to the Date object passed in also show up
	 * here.
	 */
	private Date dataRecebimento;
	
	/**
	 * The protocol number and the protocol XML are set separately, and nothing here checks that
	 * they match.
	 */
	private String numeroProtocolo;
	private String xmlProtocoloAutorizacao;
	/**
	 * Stored as a String exactly as given, with no parsing. RetornoSituacaoNota carries a field of
	 * the same name.
	 */
	private String dezenasNotaMSPremiada;
	
	/**
	 * Link to the batch return that produced this note. Its getter returns the concrete
	 * RetornoLoteNota, so callers get its setters and toString as well.
	 */
	private RetornoLoteNota retornoLote;
	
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
	public String getNumeroRecibo() {
		return numeroRecibo;
	}
	public void setNumeroRecibo(String numeroRecibo) {
		this.numeroRecibo = numeroRecibo;
	}
	
	@Override
	public Date getDataRecebimento() {
		return dataRecebimento;
	}
	public void setDataRecebimento(Date dataRecebimento) {
		this.dataRecebimento = dataRecebimento;
	}
	
	@Override
	public String getNumeroProtocolo() {
		return numeroProtocolo;
	}
	public void setNumeroProtocolo(String numeroProtocolo) {
		this.numeroProtocolo = numeroProtocolo;
	}
	
	@Override
	public String getXmlProtocoloAutorizacao() {
		return xmlProtocoloAutorizacao;
	}
	public void setXmlProtocoloAutorizacao(String xmlProtocoloAutorizacao) {
		this.xmlProtocoloAutorizacao = xmlProtocoloAutorizacao;
	}
	
	@Override
	public String getDezenasNotaMSPremiada() {
		return dezenasNotaMSPremiada;
	}
	public void setDezenasNotaMSPremiada(String dezenasNotaMSPremiada) {
		this.dezenasNotaMSPremiada = dezenasNotaMSPremiada;
	}
	
	@Override
	public RetornoLoteNota getRetornoLote() {
		return retornoLote;
	}
	public void setRetornoLote(RetornoLoteNota retornoLote) {
		this.retornoLote = retornoLote;
	}
}
