/*
 * A mutable bean with no logic that gathers the values a SAT call returns: session number, codes
 * and messages, the SEFAZ reply, XML content, event time, access key, total value, recipient
 * document and QR code signature. It can also hold a nested status-query result. Each field starts
 * null and is reached only through its accessor.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cfe;

import java.math.BigDecimal;
import java.util.Date;

public class RetornoSAT {

	/**
	 * The constants carry no data, only names. Their ordinals follow declaration order, so
	 * inserting a constant shifts the ordinals of those after it.
	 */
	public enum TipoRetornoSatEnum {
		EMITIR_CANCELAR_CUPOM,
		EXTRAIR_LOG,
		CONSULTAR_STATUS_OPERACIONAL,
		CONSULTAR_SAT,
		GERAL;
	}
	
	private String numeroSessao;
	private String codigo;
	private String codigoErro;
	private String mensagem;
	private String codigoSefaz;
	private String mensagemSefaz;
	private String conteudoXml;
	/**
	 * Stored as the given Date reference, so mutating that Date afterwards changes what
	 * getDataHoraEvento returns.
	 */
	private Date dataHoraEvento;
	private String chaveAcesso;
	/**
	 * Because this is a BigDecimal, compare values with compareTo: equals treats 10.0 and 10.00 as
	 * different because their scales differ.
	 */
	private BigDecimal valorTotalCfe;
	private String cpfCnpjDestinatario;
	private String assinaturaQrCode;
	
	/**
	 * Result of RetornoConsultaImporter.importarRetorno when a caller sets it, otherwise null. It
	 * is held by reference, so a change made through either holder is seen through both.
	 */
	private RetornoConsultaStatusOperacionalSAT statusOperacional;
	
	public void setNumeroSessao(String numeroSessao) {
		this.numeroSessao = numeroSessao;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public void setCodigoErro(String codigoErro) {
		this.codigoErro = codigoErro;
	}
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
	public void setCodigoSefaz(String codigoSefaz) {
		this.codigoSefaz = codigoSefaz;
	}
	public void setMensagemSefaz(String mensagemSefaz) {
		this.mensagemSefaz = mensagemSefaz;
	}
	public void setConteudoXml(String conteudoXml) {
		this.conteudoXml = conteudoXml;
	}
	public void setDataHoraEvento(Date dataHoraEvento) {
		this.dataHoraEvento = dataHoraEvento;
	}
	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}
	public void setValorTotalCfe(BigDecimal valorTotalCfe) {
		this.valorTotalCfe = valorTotalCfe;
	}
	public void setCpfCnpjDestinatario(String cpfCnpjDestinatario) {
		this.cpfCnpjDestinatario = cpfCnpjDestinatario;
	}
	public void setAssinaturaQrCode(String assinaturaQrCode) {
		this.assinaturaQrCode = assinaturaQrCode;
	}
	
	public String getNumeroSessao() {
		return numeroSessao;
	}
	public String getCodigo() {
		return codigo;
	}
	public String getCodigoErro() {
		return codigoErro;
	}
	public String getMensagem() {
		return mensagem;
	}
	public String getCodigoSefaz() {
		return codigoSefaz;
	}
	public String getMensagemSefaz() {
		return mensagemSefaz;
	}
	public String getConteudoXml() {
		return conteudoXml;
	}
	public Date getDataHoraEvento() {
		return dataHoraEvento;
	}
	public String getChaveAcesso() {
		return chaveAcesso;
	}
	public BigDecimal getValorTotalCfe() {
		return valorTotalCfe;
	}
	public String getCpfCnpjDestinatario() {
		return cpfCnpjDestinatario;
	}
	public String getAssinaturaQrCode() {
		return assinaturaQrCode;
	}

	public RetornoConsultaStatusOperacionalSAT getStatusOperacional() {
		return statusOperacional;
	}
	public void setStatusOperacional(RetornoConsultaStatusOperacionalSAT statusOperacional) {
		this.statusOperacional = statusOperacional;
	}
}
