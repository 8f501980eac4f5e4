/*
 * Holds the service status reply as JAXB binds it: three text elements in the order tpAmb, cStat,
 * xMotivo, plus the versao attribute on the root. A missing element leaves its field null.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Retorno da consulta do status do serviço do CT-e.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsStatServ", propOrder = {"tpAmb", "cStat", "xMotivo"})
public class TRetConsStatServ {

	@XmlElement(name = "tpAmb")
	protected String tpAmb;

	// Kept as text, exactly as received, so callers compare status codes as strings rather than
	// numbers.
	@XmlElement(name = "cStat")
	protected String cStat;

	@XmlElement(name = "xMotivo")
	protected String xMotivo;

	@XmlAttribute(name = "versao")
	protected String versao;

	public String getTpAmb() {
		return tpAmb;
	}

	public void setTpAmb(String value) {
		this.tpAmb = value;
	}

	public String getCStat() {
		return cStat;
	}

	public void setCStat(String value) {
		this.cStat = value;
	}

	public String getXMotivo() {
		return xMotivo;
	}

	public void setXMotivo(String value) {
		this.xMotivo = value;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}

}
