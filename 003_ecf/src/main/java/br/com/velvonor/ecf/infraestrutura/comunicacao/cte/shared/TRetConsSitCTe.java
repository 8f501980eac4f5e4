/*
 * Binds a reply made of tpAmb, verAplic, cStat, xMotivo and cUF, followed by an optional protCTe,
 * an optional retCancCTe and any number of procEventoCTe items, with a required versao attribute.
 * Because the class has no @XmlRootElement, it is marshalled on its own only when wrapped in a
 * JAXBElement.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared;

import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TProcEvento;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder names Java fields, so it lists cuf rather than the cUF element name; renaming a field
 * means updating this list too.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsSitCTe", propOrder = { "tpAmb", "verAplic", "cStat", "xMotivo", "cuf", "protCTe", "retCancCTe",
		"procEventoCTe" })
public class TRetConsSitCTe {

	@XmlElement(required = true)
	protected String tpAmb;
	@XmlElement(required = true)
	protected String verAplic;
	@XmlElement(required = true)
	protected String cStat;
	@XmlElement(required = true)
	protected String xMotivo;
	@XmlElement(name = "cUF", required = true)
	protected String cuf;
	protected TProtCTe protCTe;
	protected TRetCancCTe retCancCTe;
	protected List<TProcEvento> procEventoCTe;
	@XmlAttribute(required = true)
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

	public TProtCTe getProtCTe() {
		return protCTe;
	}

	public void setProtCTe(TProtCTe value) {
		this.protCTe = value;
	}

	public TRetCancCTe getRetCancCTe() {
		return retCancCTe;
	}

	public void setRetCancCTe(TRetCancCTe value) {
		this.retCancCTe = value;
	}

	// Creates the list on the first call and has no setter, so callers add events through the
	// returned live list. It is never null, and an empty list writes no procEventoCTe elements.
	public List<TProcEvento> getProcEventoCTe() {
		if (procEventoCTe == null) {
			procEventoCTe = new ArrayList<TProcEvento>();
		}
		return this.procEventoCTe;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}

}
