/*
 * Binds the signer's KeyInfo element, which wraps one X509Data child and an optional Id attribute;
 * its elements are qualified in the xmldsig namespace set for this package.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.assinatura;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Key of the signer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KeyInfoType", propOrder = {"x509Data"})
public class KeyInfoType {

	// Null when the KeyInfo carries no X509Data.
	@XmlElement(name = "X509Data")
	protected X509DataType x509Data;
	@XmlAttribute(name = "Id")
	protected String id;

	public X509DataType getX509Data() {
		return x509Data;
	}

	public void setX509Data(X509DataType value) {
		this.x509Data = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}
}
