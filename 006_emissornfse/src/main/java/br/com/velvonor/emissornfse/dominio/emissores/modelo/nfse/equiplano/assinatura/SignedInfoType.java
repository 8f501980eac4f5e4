/*
 * Maps the SignedInfo block of an XML signature: the canonicalization algorithm, the signature
 * algorithm and the list of references, written in that order.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Dados assinados da assinatura XMLDSig: canonicalização, método de assinatura e referências.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignedInfoType", propOrder = { "canonicalizationMethod", "signatureMethod", "reference" })
public class SignedInfoType {

	@XmlElement(name = "CanonicalizationMethod", required = true)
	protected SignedInfoType.CanonicalizationMethod canonicalizationMethod;
	@XmlElement(name = "SignatureMethod", required = true)
	protected SignedInfoType.SignatureMethod signatureMethod;
	// JAXB writes one Reference element per list item, in list order, and a null or empty list
	// writes none. The required flag only shapes the schema JAXB derives; it is not checked when
	// marshalling.
	@XmlElement(name = "Reference", required = true)
	protected List<ReferenceType> reference;
	@XmlAttribute(name = "Id")
	protected String id;

	// Both nested classes have empty type names, so each is an anonymous type local to its element
	// and carries only the mandatory Algorithm attribute.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {})
	public static class CanonicalizationMethod {

		@XmlAttribute(name = "Algorithm", required = true)
		protected String algorithm;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {})
	public static class SignatureMethod {

		@XmlAttribute(name = "Algorithm", required = true)
		protected String algorithm;
	}
}
