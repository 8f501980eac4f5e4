/*
 * Maps the retInutNFe answer to Java objects with JAXB. The root holds a versao attribute and one
 * InfInut child, whose fields carry the answer's elements and its Id attribute. Access is by
 * field, so JAXB reads and writes the fields directly, and the getters and setters serve program
 * code only. A field left null is left out when marshalling.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Answer to an inutilization request (retInutNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetInutNFe", propOrder = {"infInut"})
@XmlRootElement(name = "retInutNFe")
public class TRetInutNFe {

	// Stays null when the answer has no infInut element, so callers must check it before reading
	// any value.
	@XmlElement(name = "infInut")
	protected InfInut infInut;
	// The required flag does not fill the value; it stays null until it is unmarshalled or set.
	@XmlAttribute(name = "versao", required = true)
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

	// propOrder lists Java field names, not XML names, and fixes the order of elements on output.
	// Renaming a field such as cuf or nnfIni means changing this list too, or building the JAXB
	// context fails.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"tpAmb", "verAplic", "cStat", "xMotivo", "cuf", "ano", "cnpj", "mod", "serie", "nnfIni", "nnfFin", "dhRecbto", "nProt"})
	public static class InfInut {

		@XmlElement(name = "tpAmb")
		protected String tpAmb;
		@XmlElement(name = "verAplic")
		protected String verAplic;
		@XmlElement(name = "cStat")
		protected String cStat;
		@XmlElement(name = "xMotivo")
		protected String xMotivo;
		// The Java name cuf differs from the XML name cUF. Only the annotation decides what is
		// read and written; the name getCUF plays no part.
		@XmlElement(name = "cUF")
		protected String cuf;
		@XmlElement(name = "ano")
		protected String ano;
		@XmlElement(name = "CNPJ")
		protected String cnpj;
		@XmlElement(name = "mod")
		protected String mod;
		@XmlElement(name = "serie")
		protected String serie;
		// Codes and numbers are all held as String, so a value like "001" keeps its leading zeros
		// exactly as received.
		@XmlElement(name = "nNFIni")
		protected String nnfIni;
		@XmlElement(name = "nNFFin")
		protected String nnfFin;
		// Held as an XMLGregorianCalendar typed as xs:dateTime, so the offset written in the
		// received text stays part of the value instead of being converted to the local zone.
		@XmlElement(name = "dhRecbto")
		@XmlSchemaType(name = "dateTime")
		protected XMLGregorianCalendar dhRecbto;
		@XmlElement(name = "nProt")
		protected String nProt;
		// Id is an attribute of infInut, not an element, so it does not appear in propOrder.
		@XmlAttribute(name = "Id")
		protected String id;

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

		public String getAno() {
			return ano;
		}

		public void setAno(String value) {
			this.ano = value;
		}

		public String getCNPJ() {
			return cnpj;
		}

		public void setCNPJ(String value) {
			this.cnpj = value;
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

		public String getNNFIni() {
			return nnfIni;
		}

		public void setNNFIni(String value) {
			this.nnfIni = value;
		}

		public String getNNFFin() {
			return nnfFin;
		}

		public void setNNFFin(String value) {
			this.nnfFin = value;
		}

		public XMLGregorianCalendar getDhRecbto() {
			return dhRecbto;
		}

		public void setDhRecbto(XMLGregorianCalendar value) {
			this.dhRecbto = value;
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
