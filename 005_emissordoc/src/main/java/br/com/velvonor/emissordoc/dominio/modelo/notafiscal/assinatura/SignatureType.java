/*
 * Binds an xmldsig Signature: SignedInfo, then SignatureValue, then KeyInfo, in the order
 * propOrder fixes, with an optional Id attribute.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.assinatura;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * XML signature of a document (xmldsig Signature, one Reference as the fiscal layouts allow).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureType", propOrder = {"signedInfo", "signatureValue", "keyInfo"})
public class SignatureType {

	@XmlElement(name = "SignedInfo")
	protected SignedInfoType signedInfo;
	// Holds the raw signature bytes. JAXB writes them as base64 text and decodes them back on
	// read, so no base64 string belongs here. Under xmldsig the value is computed over the
	// canonicalized SignedInfo, so any change to that element afterwards makes verification fail.
	@XmlElement(name = "SignatureValue")
	protected byte[] signatureValue;
	@XmlElement(name = "KeyInfo")
	protected KeyInfoType keyInfo;
	@XmlAttribute(name = "Id")
	protected String id;

	public SignedInfoType getSignedInfo() {
		return signedInfo;
	}

	public void setSignedInfo(SignedInfoType value) {
		this.signedInfo = value;
	}

	public byte[] getSignatureValue() {
		return signatureValue;
	}

	public void setSignatureValue(byte[] value) {
		this.signatureValue = value;
	}

	public KeyInfoType getKeyInfo() {
		return keyInfo;
	}

	public void setKeyInfo(KeyInfoType value) {
		this.keyInfo = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}
}
