/*
 * Holds a numbering-invalidation reply as JAXB reads it. The root has the versao attribute and one
 * infInut child, which carries four text elements and an Id attribute. Access is by field, so the
 * accessors are only for Java callers, and any part absent from the XML stays null.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Retorno da inutilização de numeração do CT-e.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetInutCTe", propOrder = {"infInut"})
public class TRetInutCTe {

	// Stays null when the reply lacks infInut, so check it before reading the inner fields.
	@XmlElement(name = "infInut")
	protected InfInut infInut;

	@XmlAttribute(name = "versao")
	protected String versao;

	public InfInut getInfInut() {
		return infInut;
	}

	public void setInfInut(InfInut value) {
		this.infInut = value;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}

	// Anonymous nested type whose propOrder sets the element order tpAmb, cStat, xMotivo, nProt on
	// output.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"tpAmb", "cStat", "xMotivo", "nProt"})
	public static class InfInut {

		@XmlElement(name = "tpAmb")
		protected String tpAmb;

		@XmlElement(name = "cStat")
		protected String cStat;

		@XmlElement(name = "xMotivo")
		protected String xMotivo;

		@XmlElement(name = "nProt")
		protected String nProt;

		// Bound to the attribute spelled Id with a capital I. The Java field is named id, so the
		// annotation's name is what has to match the XML.
		@XmlAttribute(name = "Id")
		protected String id;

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

		public String getNProt() {
			return nProt;
		}

		public void setNProt(String value) {
			this.nProt = value;
		}

		public String getId() {
			return id;
		}

		public void setId(String value) {
			this.id = value;
		}

	}

}
