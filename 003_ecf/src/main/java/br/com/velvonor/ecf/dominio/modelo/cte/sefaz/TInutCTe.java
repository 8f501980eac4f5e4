/*
 * JAXB model of the inutCTe root element: a versao attribute and one infInut child, whose fields
 * go out as ten string elements plus an Id attribute. Field access lets JAXB marshal properties
 * such as ano, nCTIni, nCTFin and xJust that have setters but no getters. Callers fill InfInut,
 * attach it with setInfInut and set versao before marshalling.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.sefaz;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Pedido de inutilização de numeração do CT-e; conteudoXml guarda o XML assinado.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TInutCTe", propOrder = {"infInut"})
@XmlRootElement(name = "inutCTe")
public class TInutCTe {

	@XmlElement(name = "infInut")
	protected InfInut infInut;

	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	// Transient to JAXB: it is never marshalled, and unmarshalling leaves it null.
	@XmlTransient
	protected String conteudoXml;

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

	public String getConteudoXml() {
		return conteudoXml;
	}

	public void setConteudoXml(String value) {
		this.conteudoXml = value;
	}

	// propOrder fixes the output order tpAmb, xServ, cUF, ano, CNPJ, mod, serie, nCTIni, nCTFin,
	// xJust; all values are strings written exactly as set.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"tpAmb", "xServ", "cUF", "ano", "cNPJ", "mod", "serie", "nCTIni", "nCTFin", "xJust"})
	public static class InfInut {

		@XmlElement(name = "tpAmb")
		protected String tpAmb;

		@XmlElement(name = "xServ")
		protected String xServ;

		@XmlElement(name = "cUF")
		protected String cUF;

		@XmlElement(name = "ano")
		protected String ano;

		// The Java name cNPJ maps to the upper-case CNPJ element; the annotation, not the field
		// name, decides the tag.
		@XmlElement(name = "CNPJ")
		protected String cNPJ;

		@XmlElement(name = "mod")
		protected String mod;

		@XmlElement(name = "serie")
		protected String serie;

		@XmlElement(name = "nCTIni")
		protected String nCTIni;

		@XmlElement(name = "nCTFin")
		protected String nCTFin;

		@XmlElement(name = "xJust")
		protected String xJust;

		// Marshalled as the Id attribute of infInut rather than as a child element.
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

		public String getCUF() {
			return cUF;
		}

		public void setCUF(String value) {
			this.cUF = value;
		}

		public void setAno(String value) {
			this.ano = value;
		}

		public String getCNPJ() {
			return cNPJ;
		}

		public void setCNPJ(String value) {
			this.cNPJ = value;
		}

		public String getMod() {
			return mod;
		}

		public void setMod(String value) {
			this.mod = value;
		}

		public String getSerie() {
			return serie;
		}

		public void setSerie(String value) {
			this.serie = value;
		}

		// nCTIni and nCTFin are plain strings, with no check between them or on their format.
		public void setNCTIni(String value) {
			this.nCTIni = value;
		}

		public void setNCTFin(String value) {
			this.nCTFin = value;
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
