/*
 * Mutable holder for an NFC batch submission result. It has the same receipt and signature fields
 * as RetornoLoteNota plus a QR code URL, and it nests the per-note outcome as a RetornoNota. It is
 * read through IRetornoLoteNFC and filled through its setters, with no validation.
 */
package br.com.velvonor.emissordoc.dominio.retornos;

import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoLoteNFC;

import java.util.Date;

public class RetornoLoteNFC implements IRetornoLoteNFC {
	
	private String codigoRetorno;
	private String mensagemRetorno;
	private String numeroRecibo;
	private Date dataRecebimento;
	
	/**
	 * The access key, digest and XML are plain Strings, each copied in by the caller. They are not
	 * computed or checked against one another here.
	 */
	private String chaveAcesso;
	private String digestValue;
	/**
	 * Only this batch type carries a QR code URL. RetornoLoteNota has no such field.
	 */
	private String urlQRCode;
	private String conteudoXml;
	
	/**
	 * The nested RetornoNota itself points to a RetornoLoteNota, not back to this type, so setting
	 * both links never forms a cycle through this class.
	 */
	private RetornoNota retornoNota;
	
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
	public String getUrlQRCode() {
		return urlQRCode;
	}
	public void setUrlQRCode(String urlQRCode) {
		this.urlQRCode = urlQRCode;
	}
	
	@Override
	public String getConteudoXml() {
		return conteudoXml;
	}
	public void setConteudoXml(String conteudoXml) {
		this.conteudoXml = conteudoXml;
	}
	
	@Override
	public RetornoNota getRetornoNota() {
		return retornoNota;
	}
	public void setRetornoNota(RetornoNota retornoNota) {
		this.retornoNota = retornoNota;
	}
}
