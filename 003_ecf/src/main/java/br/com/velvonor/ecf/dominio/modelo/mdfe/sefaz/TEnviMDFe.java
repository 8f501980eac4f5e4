/*
 * Wraps one TMDFe and an idLote string in the root element enviMDFe, which lets it be marshalled
 * directly. idLote comes before MDFe in the output, and versao is an attribute.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Lote de envio do MDF-e; conteudoXml guarda o XML assinado.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEnviMDFe", propOrder = {"idLote", "mDFe"})
@XmlRootElement(name = "enviMDFe")
public class TEnviMDFe {

	@XmlElement(name = "idLote")
	protected String idLote;

	@XmlElement(name = "MDFe")
	protected TMDFe mDFe;

	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	// Being transient, the field is ignored by both marshalling and unmarshalling: reading XML
	// leaves it null and writing the object never outputs it, so only its accessors fill and read
	// it.
	@XmlTransient
	protected String conteudoXml;

	public String getIdLote() {
		return idLote;
	}

	public void setIdLote(String value) {
		this.idLote = value;
	}

	public TMDFe getMDFe() {
		return mDFe;
	}

	public void setMDFe(TMDFe value) {
		this.mDFe = value;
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

}
