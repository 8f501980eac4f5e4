/*
 * JAXB binding for the reply to a query of MDF-e not yet closed. It holds a status code and
 * message, followed by a repeated infMDFe element that pairs a key with a protocol number. Strings
 * are kept as received, and no field is parsed or checked.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsMDFeNaoEnc", propOrder = {"tpAmb", "cStat", "xMotivo", "infMDFe"})
public class TRetConsMDFeNaoEnc {

	@XmlElement(name = "tpAmb", namespace = "")
	protected String tpAmb;

	@XmlElement(name = "cStat", namespace = "")
	protected String cStat;

	@XmlElement(name = "xMotivo", namespace = "")
	protected String xMotivo;

	// Each infMDFe element in the reply becomes one entry of this list, in document order; there
	// is no setter.
	@XmlElement(name = "infMDFe", namespace = "")
	protected List<InfMDFe> infMDFe;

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

	// Creates an empty list on the first call when none exists, so callers never see null. Callers
	// add entries through the returned live list.
	public List<InfMDFe> getInfMDFe() {
		if (infMDFe == null) {
			infMDFe = new ArrayList<InfMDFe>();
		}
		return infMDFe;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}

	// Anonymous type for one repeated entry, with chMDFe written before nProt.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"chMDFe", "nProt"})
	public static class InfMDFe {

		@XmlElement(name = "chMDFe", namespace = "")
		protected String chMDFe;

		@XmlElement(name = "nProt", namespace = "")
		protected String nProt;

		public String getChMDFe() {
			return chMDFe;
		}

		public void setChMDFe(String value) {
			this.chMDFe = value;
		}

		public String getNProt() {
			return nProt;
		}

		public void setNProt(String value) {
			this.nProt = value;
		}

	}

}
