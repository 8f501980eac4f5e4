/*
 * Binds xmldsig SignedInfo: the canonicalization method, the signature method and the Reference,
 * in that order. Each method is a nested class that carries only a required Algorithm attribute.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.assinatura;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Signed part of the signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignedInfoType", propOrder = {"canonicalizationMethod", "signatureMethod", "reference"})
public class SignedInfoType {

	// Under xmldsig this names the algorithm that canonicalizes SignedInfo before it is signed or
	// verified, so the signer and the verifier must agree on it.
	@XmlElement(name = "CanonicalizationMethod")
	protected CanonicalizationMethod canonicalizationMethod;
	@XmlElement(name = "SignatureMethod")
	protected SignatureMethod signatureMethod;
	// A single field rather than a list, so this model holds at most one Reference.
	@XmlElement(name = "Reference")
	protected ReferenceType reference;
	// Optional; it is left out of the XML when null.
	@XmlAttribute(name = "Id")
	protected String id;

	public CanonicalizationMethod getCanonicalizationMethod() {
		return canonicalizationMethod;
	}

	public void setCanonicalizationMethod(CanonicalizationMethod value) {
		this.canonicalizationMethod = value;
	}

	public SignatureMethod getSignatureMethod() {
		return signatureMethod;
	}

	public void setSignatureMethod(SignatureMethod value) {
		this.signatureMethod = value;
	}

	public ReferenceType getReference() {
		return reference;
	}

	public void setReference(ReferenceType value) {
		this.reference = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	// The empty name makes this an anonymous type local to its element. The empty propOrder means
	// it has no child elements, only the Algorithm attribute. SignatureMethod below follows the
	// same pattern.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {})
	public static class CanonicalizationMethod {

		@XmlAttribute(name = "Algorithm", required = true)
		protected String algorithm;

		public String getAlgorithm() {
			return algorithm;
		}

		public void setAlgorithm(String value) {
			this.algorithm = value;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {})
	public static class SignatureMethod {

		@XmlAttribute(name = "Algorithm", required = true)
		protected String algorithm;

		public String getAlgorithm() {
			return algorithm;
		}

		public void setAlgorithm(String value) {
			this.algorithm = value;
		}
	}
}
