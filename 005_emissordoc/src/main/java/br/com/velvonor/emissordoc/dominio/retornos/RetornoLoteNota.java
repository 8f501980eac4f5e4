/*
 * Mutable holder for a note batch submission result, read through IRetornoLoteNota and filled
 * through setters. It has no validation, and unset fields stay null. RetornoNota keeps a reference
 * to one of these as its batch context, and toString renders every field for logging.
 */
package br.com.velvonor.emissordoc.dominio.retornos;

import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoLoteNota;

import java.util.Date;

public class RetornoLoteNota implements IRetornoLoteNota {
	
	private String codigoRetorno;
	private String mensagemRetorno;
	private String numeroRecibo;
	/**
	 * The Date is kept by reference, not copied, and toString prints it with Date.toString.
	 */
	private Date dataRecebimento;
	private String chaveAcesso;
	private String digestValue;
	/**
	 * Full XML text. toString appends it whole, so a logged instance can be as long as the
	 * document.
	 */
	private String conteudoXml;
	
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
	public String getConteudoXml() {
		return conteudoXml;
	}
	public void setConteudoXml(String conteudoXml) {
		this.conteudoXml = conteudoXml;
	}

	/**
	 * Builds the text with a single chained StringBuilder and labels it with the interface name,
	 * not the class name. Null fields print as "null": with codigoRetorno "103" and all else
	 * unset, it starts "IRetornoLoteNota [codigoRetorno=103, mensagemRetorno=null,
	 * numeroRecibo=null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("IRetornoLoteNota [codigoRetorno=").append(codigoRetorno).append(", mensagemRetorno=")
				.append(mensagemRetorno).append(", numeroRecibo=").append(numeroRecibo).append(", dataRecebimento=")
				.append(dataRecebimento).append(", chaveAcesso=").append(chaveAcesso).append(", digestValue=")
				.append(digestValue).append(", conteudoXml=").append(conteudoXml).append("]");
		return sb.toString();
	}
}
