/*
 * Maps the Signature element of an XML signature, which JAXB fills only through its protected
 * fields. SignedInfo, SignatureValue and KeyInfo are written in that order. KeyInfo has no
 * required flag and, like the Id attribute, is omitted when null.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Assinatura XMLDSig (elemento Signature).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureType", propOrder = { "signedInfo", "signatureValue", "keyInfo" })
public class SignatureType {

	@XmlElement(name = "SignedInfo", required = true)
	protected SignedInfoType signedInfo;
	@XmlElement(name = "SignatureValue", required = true)
	protected SignatureValueType signatureValue;
	@XmlElement(name = "KeyInfo")
	protected KeyInfoType keyInfo;
	@XmlAttribute(name = "Id")
	protected String id;
}
