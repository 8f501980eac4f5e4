/*
 * Holds the reply to a batch receipt query, mapped field by field by JAXB. It has four text
 * elements, then any number of protCTe entries, plus the versao attribute on the root.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Retorno da consulta do recibo do lote de CT-e.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsReciCTe", propOrder = {"tpAmb", "nRec", "cStat", "xMotivo", "protCTe"})
public class TRetConsReciCTe {

	@XmlElement(name = "tpAmb")
	protected String tpAmb;

	@XmlElement(name = "nRec")
	protected String nRec;

	@XmlElement(name = "cStat")
	protected String cStat;

	@XmlElement(name = "xMotivo")
	protected String xMotivo;

	// Repeated element with no setter. Each protCTe in the reply becomes one list entry, in
	// document order.
	@XmlElement(name = "protCTe")
	protected List<TProtCTe> protCTe;

	@XmlAttribute(name = "versao")
	protected String versao;

	public String getTpAmb() {
		return tpAmb;
	}

	public void setTpAmb(String value) {
		this.tpAmb = value;
	}

	public String getNRec() {
		return nRec;
	}

	public void setNRec(String value) {
		this.nRec = value;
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

	// Creates the list on first call if nothing has filled it, so a reply with no protCTe gives an
	// empty list rather than null. The returned list is the field itself, so anything added
	// through it changes this object and is written out if the object is marshalled.
	public List<TProtCTe> getProtCTe() {
		if (protCTe == null) {
			protCTe = new ArrayList<TProtCTe>();
		}
		return protCTe;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}

}
