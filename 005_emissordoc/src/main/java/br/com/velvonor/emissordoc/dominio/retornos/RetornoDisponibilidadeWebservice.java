/*
 * Mutable holder for the result of a webservice availability check. It is exposed read-only
 * through IRetornoDisponibilidadeWebservice and filled through its setters, and it does no
 * validation. Any field left unset reads back as null.
 */
package br.com.velvonor.emissordoc.dominio.retornos;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoDisponibilidadeWebservice;

import java.util.Date;

public class RetornoDisponibilidadeWebservice implements IRetornoDisponibilidadeWebservice {

	private String codigoRetorno;
	private String mensagemRetorno;
	private Date dataRecebimento;
	/**
	 * Free-text note kept next to the code and message. It is never derived from them.
	 */
	private String observacao;
	/**
	 * Typed as AmbienteEnum here. RetornoSituacaoNota keeps its ambiente as a String, so
	 * converting between the two is left to callers.
	 */
	private AmbienteEnum ambiente;
	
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
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	
	@Override
	public AmbienteEnum getAmbiente() {
		return ambiente;
	}
	public void setAmbiente(AmbienteEnum ambiente) {
		this.ambiente = ambiente;
	}

}
