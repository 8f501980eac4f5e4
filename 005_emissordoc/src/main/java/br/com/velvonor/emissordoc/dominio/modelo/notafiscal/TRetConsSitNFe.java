/*
 * Maps the answer to a note situation query: status code and reason, state code, time, access key,
 * at most one authorization protocol and the events registered for the note. The protocol is typed
 * through TProtNFe. Each event is a TProcEvento whose content stays as raw DOM elements, so
 * reading an event's fields means walking those elements.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Answer to the query of a note by access key (retConsSitNFe), with the events registered for it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsSitNFe", propOrder = {"tpAmb", "verAplic", "cStat", "xMotivo", "cuf", "dhRecbto", "chNFe", "protNFe", "procEventoNFe"})
@XmlRootElement(name = "retConsSitNFe")
public class TRetConsSitNFe {

	@XmlElement(name = "tpAmb")
	protected String tpAmb;
	@XmlElement(name = "verAplic")
	protected String verAplic;
	@XmlElement(name = "cStat")
	protected String cStat;
	@XmlElement(name = "xMotivo")
	protected String xMotivo;
	@XmlElement(name = "cUF")
	protected String cuf;
	@XmlElement(name = "dhRecbto")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar dhRecbto;
	// Key of the queried note as text; nothing here checks its length or digits.
	@XmlElement(name = "chNFe")
	protected String chNFe;
	// A single protocol, unlike the list in TRetConsReciNFe; null when the answer carries none, so
	// callers must check.
	@XmlElement(name = "protNFe")
	protected TProtNFe protNFe;
	// One entry per procEventoNFe element in document order, with repeated events kept as separate
	// entries.
	@XmlElement(name = "procEventoNFe")
	protected List<TProcEvento> procEventoNFe;
	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	public String getTpAmb() {
		return tpAmb;
	}

	public void setTpAmb(String value) {
		this.tpAmb = value;
	}

	public String getVerAplic() {
		return verAplic;
	}

	public void setVerAplic(String value) {
		this.verAplic = value;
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

	public String getCUF() {
		return cuf;
	}

	public void setCUF(String value) {
		this.cuf = value;
	}

	public XMLGregorianCalendar getDhRecbto() {
		return dhRecbto;
	}

	public void setDhRecbto(XMLGregorianCalendar value) {
		this.dhRecbto = value;
	}

	public String getChNFe() {
		return chNFe;
	}

	public void setChNFe(String value) {
		this.chNFe = value;
	}

	public TProtNFe getProtNFe() {
		return protNFe;
	}

	public void setProtNFe(TProtNFe value) {
		this.protNFe = value;
	}

	// Never null, because an answer with no events gives an empty list; the live list is returned,
	// and no setter exists.
	public List<TProcEvento> getProcEventoNFe() {
		if (procEventoNFe == null) {
			procEventoNFe = new ArrayList<>();
		}
		return procEventoNFe;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}
}
