/*
 * Binds a cancellation request to XML through JAXB. The outer type carries the versao attribute
 * and one infCanc child, and the nested InfCanc holds the request fields and its Id attribute.
 * With field access JAXB reads and writes the fields directly, so the getters and setters serve
 * only Java callers.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.sefaz;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pedido de cancelamento do leiaute antigo (1.04).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TCancCTe", propOrder = {"infCanc"})
public class TCancCTe {

	@XmlElement(name = "infCanc")
	protected InfCanc infCanc;

	// The required flag only affects a generated schema. A null versao is left out of the
	// marshalled XML rather than raising an error.
	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	public InfCanc getInfCanc() {
		return infCanc;
	}

	public void setInfCanc(InfCanc value) {
		this.infCanc = value;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}

	// The empty type name makes this an anonymous type that appears only inline as the content of
	// infCanc. propOrder fixes the child order as tpAmb, xServ, chCTe, nProt, xJust.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"tpAmb", "xServ", "chCTe", "nProt", "xJust"})
	public static class InfCanc {

		@XmlElement(name = "tpAmb")
		protected String tpAmb;

		@XmlElement(name = "xServ")
		protected String xServ;

		@XmlElement(name = "chCTe")
		protected String chCTe;

		@XmlElement(name = "nProt")
		protected String nProt;

		@XmlElement(name = "xJust")
		protected String xJust;

		// Field id maps to the capitalised attribute Id. Attributes are not listed in propOrder.
		@XmlAttribute(name = "Id", required = true)
		protected String id;

		public String getTpAmb() {
			return tpAmb;
		}

		public void setTpAmb(String value) {
			this.tpAmb = value;
		}

		public String getXServ() {
			return xServ;
		}

		public void setXServ(String value) {
			this.xServ = value;
		}

		public String getChCTe() {
			return chCTe;
		}

		public void setChCTe(String value) {
			this.chCTe = value;
		}

		public String getNProt() {
			return nProt;
		}

		public void setNProt(String value) {
			this.nProt = value;
		}

		public void setXJust(String value) {
			this.xJust = value;
		}

		public String getId() {
			return id;
		}

		public void setId(String value) {
			this.id = value;
		}

	}

}
