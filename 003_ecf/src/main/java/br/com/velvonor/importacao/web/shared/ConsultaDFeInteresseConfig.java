package br.com.velvonor.importacao.web.shared;

/**
 * Parâmetros da consulta à distribuição de DF-e de interesse: certificado, UF (código IBGE) e
 * CNPJ do interessado e, para consultar, a chave de acesso (chNFe) ou o último NSU recebido
 * (ultNSU).
 */
public class ConsultaDFeInteresseConfig {

	private ICertificadoDigitalImportacao certificadoDigital;
	private String uf;
	private String cnpj;
	/**
	 * Nothing here keeps chNFe and ultNSU apart. Both may be set or both null; the caller decides
	 * which one queries.
	 */
	private String chNFe;
	/**
	 * Kept as text, so leading zeros survive.
	 */
	private String ultNSU;

	public ICertificadoDigitalImportacao getCertificadoDigital() {
		return certificadoDigital;
	}

	public void setCertificadoDigital(ICertificadoDigitalImportacao certificadoDigital) {
		this.certificadoDigital = certificadoDigital;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getChNFe() {
		return chNFe;
	}

	public void setChNFe(String chNFe) {
		this.chNFe = chNFe;
	}

	public String getUltNSU() {
		return ultNSU;
	}

	public void setUltNSU(String ultNSU) {
		this.ultNSU = ultNSU;
	}
}
