/*
 * Binds a reply of schema type TRetCTe: five required text elements, an optional InfRec block and
 * a required versao attribute, with child order fixed by propOrder. Lacking @XmlRootElement, it is
 * handled at top level only through a JAXBElement. Both classes override toString to print their
 * scalar values.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetCTe", propOrder = { "tpAmb", "cUF", "verAplic", "cStat", "xMotivo", "infRec" })
public class TRetEnviCTe {

	@XmlElement(required = true)
	protected String tpAmb;
	// Unlike the cuf field in TRetConsSitCTe, this field is named cUF itself, so JAXB derives the
	// element name from the field name and propOrder lists cUF.
	@XmlElement(required = true)
	protected String cUF;
	@XmlElement(required = true)
	protected String verAplic;
	@XmlElement(required = true)
	protected String cStat;
	@XmlElement(required = true)
	protected String xMotivo;
	// Not required, so a reply without the block leaves infRec null; check it before calling
	// getInfRec().getNRec().
	protected InfRec infRec;
	@XmlAttribute(required = true)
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

	// InfRec holds a reply's receipt block, bound through the infRec field of TRetEnviCTe.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "nRec", "dhRecbto", "tMed" })
	public static class InfRec {

		@XmlElement(required = true)
		protected String nRec;
		@XmlElement(required = true)
		@XmlSchemaType(name = "dateTime")
		protected XMLGregorianCalendar dhRecbto;
		// BigInteger is bound as an unbounded xs:integer, so any digit count is accepted without
		// overflow.
		@XmlElement(required = true)
		protected BigInteger tMed;

		public String getNRec() {
			return nRec;
		}

		public void setNRec(String value) {
			this.nRec = value;
		}

		public XMLGregorianCalendar getDhRecbto() {
			return dhRecbto;
		}

		public void setDhRecbto(XMLGregorianCalendar value) {
			this.dhRecbto = value;
		}

		public BigInteger getTMed() {
			return tMed;
		}

		public void setTMed(BigInteger value) {
			this.tMed = value;
		}

		// dhRecbto prints through XMLGregorianCalendar's own toString, which gives its lexical XML
		// form.
		@Override
		public String toString() {
			return "InfRec [nRec=" + nRec + ", dhRecbto=" + dhRecbto + ", tMed=" + tMed + "]";
		}
	}

	// Covers the scalar fields and versao but not infRec. The cUF value appears under the label
	// cuf.
	@Override
	public String toString() {
		return "TRetEnviCTe [tpAmb=" + tpAmb + ", cuf=" + cUF + ", verAplic=" + verAplic + ", cStat=" + cStat
				+ ", xMotivo=" + xMotivo + ", versao=" + versao + "]";
	}
}
