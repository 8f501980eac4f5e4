/*
 * JAXB binding for the reply to an MDF-e submission. It carries the environment, state code,
 * application version, status and message, then an infRec block with the receipt number, receipt
 * time and tMed. The versao accessors come before the infRec accessors in the class, but the XML
 * follows propOrder, not accessor order.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetEnviMDFe", propOrder = {"tpAmb", "cUF", "verAplic", "cStat", "xMotivo", "infRec"})
public class TRetEnviMDFe {

	@XmlElement(name = "tpAmb", namespace = "")
	protected String tpAmb;

	@XmlElement(name = "cUF", namespace = "")
	protected String cUF;

	@XmlElement(name = "verAplic", namespace = "")
	protected String verAplic;

	@XmlElement(name = "cStat", namespace = "")
	protected String cStat;

	@XmlElement(name = "xMotivo", namespace = "")
	protected String xMotivo;

	// infRec is last in propOrder, so it is written after xMotivo; it stays null when the reply
	// has no such element.
	@XmlElement(name = "infRec", namespace = "")
	protected InfRec infRec;

	@XmlAttribute(name = "versao")
	protected String versao;

	public String getTpAmb() {
		return tpAmb;
	}

	public void setTpAmb(String value) {
		this.tpAmb = value;
	}

	public String getCUF() {
		return cUF;
	}

	public void setCUF(String value) {
		this.cUF = value;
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

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}

	public InfRec getInfRec() {
		return infRec;
	}

	public void setInfRec(InfRec value) {
		this.infRec = value;
	}

	// Anonymous type for the receipt block; its three children are all kept as raw strings.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"nRec", "dhRecbto", "tMed"})
	public static class InfRec {

		@XmlElement(name = "nRec", namespace = "")
		protected String nRec;

		// Unlike TProtMDFe.InfProt, dhRecbto here is not parsed into a calendar, so callers that
		// need a date must parse the text themselves.
		@XmlElement(name = "dhRecbto", namespace = "")
		protected String dhRecbto;

		// tMed is also held as text, so any numeric use needs a conversion first.
		@XmlElement(name = "tMed", namespace = "")
		protected String tMed;

		public String getNRec() {
			return nRec;
		}

		public void setNRec(String value) {
			this.nRec = value;
		}

		public String getDhRecbto() {
			return dhRecbto;
		}

		public void setDhRecbto(String value) {
			this.dhRecbto = value;
		}

		public String getTMed() {
			return tMed;
		}

		public void setTMed(String value) {
			this.tMed = value;
		}
	}

}
