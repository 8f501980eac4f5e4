/*
 * Models a request about a number range as a root element. It holds one infInut group with the
 * request data and an Id attribute, then an XML-DSig Signature, with versao on the root. The data
 * group and the signature are separate fields, and nothing here links them, so editing infInut
 * after a signature is set does not update that signature. conteudoXml sits outside the mapping,
 * so JAXB neither writes nor reads it, and after unmarshalling it is null until a caller stores
 * text in it.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal;

import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.assinatura.SignatureType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Request to inutilize a range of numbers (inutNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TInutNFe", propOrder = {"infInut", "signature"})
@XmlRootElement(name = "inutNFe")
public class TInutNFe {

	@XmlElement(name = "infInut")
	protected InfInut infInut;
	// This is the only child given an explicit namespace. That keeps Signature in the XML-DSig
	// namespace whatever rule qualifies infInut.
	@XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
	protected SignatureType signature;
	// required = true does not make the marshaller supply a value; a null versao is simply not
	// written.
	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	public InfInut getInfInut() {
		return infInut;
	}

	public void setInfInut(InfInut value) {
		this.infInut = value;
	}

	public SignatureType getSignature() {
		return signature;
	}

	public void setSignature(SignatureType value) {
		this.signature = value;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}

	/**
	 * The signed XML text of this document, kept beside the object; it is no element of the layout.
	 */
	@XmlTransient
	protected String conteudoXml;

	public String getConteudoXml() {
		return conteudoXml;
	}

	public void setConteudoXml(String conteudoXml) {
		this.conteudoXml = conteudoXml;
	}

	// An anonymous nested type (empty XmlType name) that appears only as the infInut child. nNFIni
	// and nNFFin are kept as text, so nothing here checks that the start is not above the end; for
	// example, "10" and "5" are stored unchanged.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"tpAmb", "xServ", "cuf", "ano", "cnpj", "mod", "serie", "nnfIni", "nnfFin", "xJust"})
	public static class InfInut {

		@XmlElement(name = "tpAmb")
		protected String tpAmb;
		@XmlElement(name = "xServ")
		protected String xServ;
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
		@XmlElement(name = "nNFIni")
		protected String nnfIni;
		@XmlElement(name = "nNFFin")
		protected String nnfFin;
		@XmlElement(name = "xJust")
		protected String xJust;
		// Id is an attribute of infInut, not a child element, so it is not listed in propOrder,
		// which names only element properties.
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

		public String getXJust() {
			return xJust;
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
