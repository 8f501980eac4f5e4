/*
 * Mutable holder for the result of a note status query. It is read through IRetornoSituacaoNota
 * and filled through setters. Unlike RetornoNota it has no receipt number and no batch link, but
 * it adds ambiente, access key, digest and an event protocol XML. It does no validation, so unset
 * fields stay null.
 */
package br.com.velvonor.emissordoc.dominio.retornos;

import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoSituacaoNota;

import java.util.Date;

public class RetornoSituacaoNota implements IRetornoSituacaoNota {
	
	private String codigoRetorno;
	private String mensagemRetorno;
	/**
	 * The Date is stored and returned by the same reference, so a caller that changes it also
	 * changes this object.
	 */
	private Date dataRecebimento;
	
	private String numeroProtocolo;
	/**
	 * Kept as a raw String here, while RetornoDisponibilidadeWebservice uses AmbienteEnum for the
	 * same concept. Any mapping between the two happens outside this class.
	 */
	private String ambiente;
	private String chaveAcesso;
	/**
	 * The digest is held as a plain String next to the access key. Neither one is computed or
	 * checked here.
	 */
	private String digestValue;
	/**
	 * Raw XML of the event protocol, stored as passed in with no parsing.
	 */
	private String xmlProtocoloEvento;
	/**
	 * Plain String copied in by the caller, as in RetornoNota, and never derived from the other
	 * fields.
	 */
	private String dezenasNotaMSPremiada;
	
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
	public String getAmbiente() {
		return ambiente;
	}
	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}
	
	@Override
	public String getChaveAcesso() {
		return chaveAcesso;
	}
	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}
	
	@Override
	public String getDigestValue() {
		return digestValue;
	}
	public void setDigestValue(String digestValue) {
		this.digestValue = digestValue;
	}
	
	@Override
	public String getXmlProtocoloEvento() {
		return xmlProtocoloEvento;
	}
	public void setXmlProtocoloEvento(String xmlProtocoloEvento) {
		this.xmlProtocoloEvento = xmlProtocoloEvento;
	}
	
	@Override
	public String getDezenasNotaMSPremiada() {
		return dezenasNotaMSPremiada;
	}
	public void setDezenasNotaMSPremiada(String dezenasNotaMSPremiada) {
		this.dezenasNotaMSPremiada = dezenasNotaMSPremiada;
	}
}
