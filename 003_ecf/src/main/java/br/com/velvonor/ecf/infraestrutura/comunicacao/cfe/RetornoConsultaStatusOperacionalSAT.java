/*
 * Holds the status of one SAT unit as a mutable bean with plain getters and setters and no logic.
 * RetornoConsultaImporter creates it and fills it key by key from the query text, and RetornoSAT
 * can carry it in statusOperacional. Every field starts null and stays null until its setter is
 * called, so readers must allow for absent values.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cfe;

import br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns.EstadoOperacaoEquipamentoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns.InterfaceRedeSatEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns.StatusRedeSATEnum;

import java.util.Date;

/**
* Resultado da consulta de status operacional do SAT.
**/
public class RetornoConsultaStatusOperacionalSAT {
	
	/**
	 * Serial number, taken as trimmed text from the NSERIE key.
	 */
	private String numeroSerie;
	/**
	 * Interface type as an enum; it and the address fields below are plain holders with no format
	 * check.
	 */
	private InterfaceRedeSatEnum tipoRede;
	private String ip;
	private String mac;
	private String mascara;
	private String gateway;
	private String dnsPrimario;
	private String dnsSecundario;
	/**
	 * Set from STATUS_LAN through StatusRedeSATEnum.valueOf, so it holds a named constant or stays
	 * null.
	 */
	private StatusRedeSATEnum statusRede;
	/**
	 * Battery level and the two memory figures come from NIVEL_BATERIA, MT_TOTAL and MT_USADA and
	 * stay as the device's text, so callers must parse them before doing any arithmetic.
	 */
	private String nivelBateria;
	private String memoriaTotal;
	private String memoriaUsada;
	/**
	 * Date setters store the reference they are given without copying it, so a caller that later
	 * mutates that Date also changes what the getter returns.
	 */
	private Date dataHoraConsulta;
	private String versaoSoftwareBasico;
	private String versaoLayoutXml;
	/**
	 * The last CF-e number and the LISTA_INICIAL and LISTA_FINAL bounds are kept as trimmed
	 * strings, so leading zeros such as "000123" survive.
	 */
	private String ultimoCfeEmitido;
	private String sequenciarInicial;
	private String sequencialFinal;
	/**
	 * Filled from DH_CFe through FormatterHelper.parseDatetime; dataHoraUltimaComunicacaoSefaz
	 * comes from DH_ULTIMA the same way.
	 */
	private Date dataHoraUltimoCfe;
	private Date dataHoraUltimaComunicacaoSefaz;
	/**
	 * Both certificate dates come from CERT_EMISSAO and CERT_VENCIMENTO through
	 * FormatterHelper.parseDate.
	 */
	private Date emissaoCertificado;
	private Date vencimentoCertificado;
	/**
	 * Looked up from the ESTADO_OPERACAO text through
	 * EstadoOperacaoEquipamentoSATEnum.buscarPorCodigo.
	 */
	private EstadoOperacaoEquipamentoSATEnum estadoOperacao;
	
	public String getNumeroSerie() {
		return numeroSerie;
	}
	public void setNumeroSerie(String numeroSerie) {
		this.numeroSerie = numeroSerie;
	}
	public InterfaceRedeSatEnum getTipoRede() {
		return tipoRede;
	}
	public void setTipoRede(InterfaceRedeSatEnum tipoRede) {
		this.tipoRede = tipoRede;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getMascara() {
		return mascara;
	}
	public void setMascara(String mascara) {
		this.mascara = mascara;
	}
	public String getGateway() {
		return gateway;
	}
	public void setGateway(String gateway) {
		this.gateway = gateway;
	}
	public String getDnsPrimario() {
		return dnsPrimario;
	}
	public void setDnsPrimario(String dnsPrimario) {
		this.dnsPrimario = dnsPrimario;
	}
	public String getDnsSecundario() {
		return dnsSecundario;
	}
	public void setDnsSecundario(String dnsSecundario) {
		this.dnsSecundario = dnsSecundario;
	}
	public StatusRedeSATEnum getStatusRede() {
		return statusRede;
	}
	public void setStatusRede(StatusRedeSATEnum statusRede) {
		this.statusRede = statusRede;
	}
	public String getNivelBateria() {
		return nivelBateria;
	}
	public void setNivelBateria(String nivelBateria) {
		this.nivelBateria = nivelBateria;
	}
	public String getMemoriaTotal() {
		return memoriaTotal;
	}
	public void setMemoriaTotal(String memoriaTotal) {
		this.memoriaTotal = memoriaTotal;
	}
	public String getMemoriaUsada() {
		return memoriaUsada;
	}
	public void setMemoriaUsada(String memoriaUsada) {
		this.memoriaUsada = memoriaUsada;
	}
	public Date getDataHoraConsulta() {
		return dataHoraConsulta;
	}
	public void setDataHoraConsulta(Date dataHoraConsulta) {
		this.dataHoraConsulta = dataHoraConsulta;
	}
	public String getVersaoSoftwareBasico() {
		return versaoSoftwareBasico;
	}
	public void setVersaoSoftwareBasico(String versaoSoftwareBasico) {
		this.versaoSoftwareBasico = versaoSoftwareBasico;
	}
	public String getVersaoLayoutXml() {
		return versaoLayoutXml;
	}
	public void setVersaoLayoutXml(String versaoLayoutXml) {
		this.versaoLayoutXml = versaoLayoutXml;
	}
	public String getUltimoCfeEmitido() {
		return ultimoCfeEmitido;
	}
	public void setUltimoCfeEmitido(String ultimoCfeEmitido) {
		this.ultimoCfeEmitido = ultimoCfeEmitido;
	}
	public String getSequenciarInicial() {
		return sequenciarInicial;
	}
	/**
	 * RetornoConsultaImporter calls this setter for LISTA_INICIAL, so renaming it means changing
	 * that call too.
	 */
	public void setSequenciarInicial(String sequenciarInicial) {
		this.sequenciarInicial = sequenciarInicial;
	}
	public String getSequencialFinal() {
		return sequencialFinal;
	}
	public void setSequencialFinal(String sequencialFinal) {
		this.sequencialFinal = sequencialFinal;
	}
	public Date getDataHoraUltimoCfe() {
		return dataHoraUltimoCfe;
	}
	public void setDataHoraUltimoCfe(Date dataHoraUltimoCfe) {
		this.dataHoraUltimoCfe = dataHoraUltimoCfe;
	}
	public Date getDataHoraUltimaComunicacaoSefaz() {
		return dataHoraUltimaComunicacaoSefaz;
	}
	public void setDataHoraUltimaComunicacaoSefaz(Date dataHoraUltimaComunicacaoSefaz) {
		this.dataHoraUltimaComunicacaoSefaz = dataHoraUltimaComunicacaoSefaz;
	}
	public Date getEmissaoCertificado() {
		return emissaoCertificado;
	}
	public void setEmissaoCertificado(Date emissaoCertificado) {
		this.emissaoCertificado = emissaoCertificado;
	}
	public Date getVencimentoCertificado() {
		return vencimentoCertificado;
	}
	public void setVencimentoCertificado(Date vencimentoCertificado) {
		this.vencimentoCertificado = vencimentoCertificado;
	}
	public EstadoOperacaoEquipamentoSATEnum getEstadoOperacao() {
		return estadoOperacao;
	}
	public void setEstadoOperacao(EstadoOperacaoEquipamentoSATEnum estadoOperacao) {
		this.estadoOperacao = estadoOperacao;
	}
}
