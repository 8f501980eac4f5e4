/*
 * Builds the root element of a batch that wraps NF-e documents. idLote and indSinc are written
 * first, then one NFe element per list entry in list order, and versao goes on the root as an
 * attribute. The document list is created on first access and has no setter, so documents are
 * added through getNFe(). conteudoXml is outside the mapping and is neither written nor read by
 * JAXB.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Batch of NF-e sent for authorization (enviNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEnviNFe", propOrder = {"idLote", "indSinc", "nFe"})
@XmlRootElement(name = "enviNFe")
public class TEnviNFe {

	@XmlElement(name = "idLote")
	protected String idLote;
	@XmlElement(name = "indSinc")
	protected String indSinc;
	@XmlElement(name = "NFe")
	protected List<TNFe> nFe;
	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	public String getIdLote() {
		return idLote;
	}

	public void setIdLote(String value) {
		this.idLote = value;
	}

	public String getIndSinc() {
		return indSinc;
	}

	public void setIndSinc(String value) {
		this.indSinc = value;
	}

	// Returns the live list, not a copy, so adding or removing entries here changes what is
	// marshalled. An empty list writes no NFe element at all.
	public List<TNFe> getNFe() {
		if (nFe == null) {
			nFe = new ArrayList<>();
		}
		return nFe;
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
}
