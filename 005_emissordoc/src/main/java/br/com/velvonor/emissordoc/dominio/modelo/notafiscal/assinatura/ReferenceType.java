/*
 * Binds one xmldsig Reference. It holds the Transforms to apply, the DigestMethod naming the hash
 * algorithm and the resulting DigestValue, written in that order, plus optional Id, URI and Type
 * attributes. The nested DigestMethod has no child elements and only its Algorithm attribute.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.assinatura;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Reference to the signed element and its digest.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReferenceType", propOrder = {"transforms", "digestMethod", "digestValue"})
public class ReferenceType {

	@XmlElement(name = "Transforms")
	protected TransformsType transforms;
	@XmlElement(name = "DigestMethod")
	protected DigestMethod digestMethod;
	// Holds the decoded digest bytes. JAXB maps byte[] to base64Binary, so it encodes them on
	// marshal and decodes them on unmarshal.
	@XmlElement(name = "DigestValue")
	protected byte[] digestValue;
	@XmlAttribute(name = "Id")
	protected String id;
	// Under xmldsig, a same-document reference is "#" followed by the Id of the signed element, as
	// "#abc" for Id "abc".
	@XmlAttribute(name = "URI")
	protected String uri;
	@XmlAttribute(name = "Type")
	protected String type;

	public TransformsType getTransforms() {
		return transforms;
	}

	public void setTransforms(TransformsType value) {
		this.transforms = value;
	}

	public DigestMethod getDigestMethod() {
		return digestMethod;
	}

	public void setDigestMethod(DigestMethod value) {
		this.digestMethod = value;
	}

	public byte[] getDigestValue() {
		return digestValue;
	}

	public void setDigestValue(byte[] value) {
		this.digestValue = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public String getURI() {
		return uri;
	}

	public void setURI(String value) {
		this.uri = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {})
	public static class DigestMethod {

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
