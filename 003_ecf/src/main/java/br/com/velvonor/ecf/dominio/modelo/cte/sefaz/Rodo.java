/*
 * JAXB mapping of the rodo group, which TCTe's InfModal carries in its any slot through
 * @XmlSeeAlso. It holds the RNTRC text and a list of Occ entries, each of which may nest one
 * EmiOcc block. All values are strings except the EmiOcc UF, which uses the TUf type and its own
 * XML mapping.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.sefaz;

import br.com.velvonor.ecf.dominio.modelo.sefaz.TUf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Modal rodoviário do CT-e (grupo rodo do infModal).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"rNTRC", "occ"})
@XmlRootElement(name = "rodo")
public class Rodo {

	// The element is written as RNTRC in upper case while the field is rNTRC; the annotation name
	// is what the marshaller uses.
	@XmlElement(name = "RNTRC")
	protected String rNTRC;

	@XmlElement(name = "occ")
	protected List<Occ> occ;

	public String getRNTRC() {
		return rNTRC;
	}

	public void setRNTRC(String value) {
		this.rNTRC = value;
	}

	// Lazily created live list: appending to the returned list is how Occ entries are added, each
	// becoming one occ element in insertion order.
	public List<Occ> getOcc() {
		if (occ == null) {
			occ = new ArrayList<Occ>();
		}
		return occ;
	}

	// Elements are written as serie, nOcc, dEmi, emiOcc regardless of the order the setters were
	// called; null ones are omitted.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"serie", "nOcc", "dEmi", "emiOcc"})
	public static class Occ {

		@XmlElement(name = "serie")
		protected String serie;

		@XmlElement(name = "nOcc")
		protected String nOcc;

		@XmlElement(name = "dEmi")
		protected String dEmi;

		@XmlElement(name = "emiOcc")
		protected EmiOcc emiOcc;

		public String getSerie() {
			return serie;
		}

		public void setSerie(String value) {
			this.serie = value;
		}

		public void setNOcc(String value) {
			this.nOcc = value;
		}

		public void setDEmi(String value) {
			this.dEmi = value;
		}

		public EmiOcc getEmiOcc() {
			return emiOcc;
		}

		public void setEmiOcc(EmiOcc value) {
			this.emiOcc = value;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"cNPJ", "cInt", "iE", "uF", "fone"})
		public static class EmiOcc {

			@XmlElement(name = "CNPJ")
			protected String cNPJ;

			@XmlElement(name = "cInt")
			protected String cInt;

			@XmlElement(name = "IE")
			protected String iE;

			@XmlElement(name = "UF")
			protected TUf uF;

			@XmlElement(name = "fone")
			protected String fone;

			public String getCNPJ() {
				return cNPJ;
			}

			public void setCNPJ(String value) {
				this.cNPJ = value;
			}

			public void setCInt(String value) {
				this.cInt = value;
			}

			public String getIE() {
				return iE;
			}

			public void setIE(String value) {
				this.iE = value;
			}

			public TUf getUF() {
				return uF;
			}

			public void setUF(TUf value) {
				this.uF = value;
			}

			public String getFone() {
				return fone;
			}

			public void setFone(String value) {
				this.fone = value;
			}

		}

	}

}
