package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *          Classe auxiliar para envio do xml
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "nrVersaoXml", "xml" })
@XmlRootElement
public class RecepcionarLoteRpsEnvio {
	// The element order follows propOrder: the version number comes first, then the XML content.
	@XmlElement(required = true)
	protected String nrVersaoXml;
	@XmlElement(required = true)
	protected Object xml;
	// Not marshalled. It only carries the XML text alongside the object.
	@XmlTransient
	private String conteudoXml;

	/**
	 * Gets the value of the nrVersaoXml property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNrVersaoXml() {
		return nrVersaoXml;
	}

	/**
	 * Sets the value of the nrVersaoXml property.
	 * 
	 * @param nrVersaoXml allowed object is {@link String }
	 * 
	 */
	public void setNrVersaoXml(String nrVersaoXml) {
		this.nrVersaoXml = nrVersaoXml;
	}

	/**
	 * Gets the value of the xml property.
	 * 
	 * @return possible object is {@link Object }
	 * 
	 */
	public Object getXml() {
		return xml;
	}

	/**
	 * Sets the value of the xml property.
	 * 
	 * @param xmlCDATA allowed object is {@link Object }
	 * 
	 */
	public void setXml(Object xmlCDATA) {
		// The value can be any object, so the JAXB context must know its runtime type to marshal
		// it.
		this.xml = xmlCDATA;
	}

	public String getConteudoXml() {
		return conteudoXml;
	}

	// Changes nothing in the marshalled output, because the field is transient.
	public void setConteudoXml(String conteudoXml) {
		this.conteudoXml = conteudoXml;
	}

}
