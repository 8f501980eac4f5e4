/*
 * JAXB binding for the reply to a receipt query. It carries the environment, receipt number,
 * status and message in that order. These are followed by a nested TProtMDFe with the
 * authorization protocol, and a versao attribute.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsReciMDFe", propOrder = {"tpAmb", "nRec", "cStat", "xMotivo", "protMDFe"})
public class TRetConsReciMDFe {

	@XmlElement(name = "tpAmb", namespace = "")
	protected String tpAmb;

	// nRec sits second in propOrder, between tpAmb and cStat, which is where the binder reads and
	// writes it.
	@XmlElement(name = "nRec", namespace = "")
	protected String nRec;

	@XmlElement(name = "cStat", namespace = "")
	protected String cStat;

	@XmlElement(name = "xMotivo", namespace = "")
	protected String xMotivo;

	// Holds a single protocol; a reply without protMDFe leaves this field null, so check it before
	// reading infProt.
	@XmlElement(name = "protMDFe", namespace = "")
	protected TProtMDFe protMDFe;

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

	public TProtMDFe getProtMDFe() {
		return protMDFe;
	}

	public void setProtMDFe(TProtMDFe value) {
		this.protMDFe = value;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}

}
