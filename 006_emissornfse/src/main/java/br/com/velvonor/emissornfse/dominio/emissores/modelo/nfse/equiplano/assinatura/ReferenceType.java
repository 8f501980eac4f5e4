/*
 * Maps one signed reference of an XML signature for JAXB. It has no accessors, so JAXB reads and
 * writes its protected fields directly. The children are written as Transforms, DigestMethod and
 * DigestValue, in that order, and Id, URI and Type become attributes. Any null field is left out.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Referência assinada da assinatura XMLDSig: transformações, método e valor do digest.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReferenceType", propOrder = { "transforms", "digestMethod", "digestValue" })
public class ReferenceType {

	@XmlElement(name = "Transforms")
	protected TransformsType transforms;
	@XmlElement(name = "DigestMethod", required = true)
	protected ReferenceType.DigestMethod digestMethod;
	@XmlElement(name = "DigestValue", required = true)
	protected byte[] digestValue;
	@XmlAttribute(name = "Id")
	protected String id;
	@XmlAttribute(name = "URI")
	protected String uri;
	@XmlAttribute(name = "Type")
	protected String type;

	// Has an empty type name, so it is an anonymous type local to DigestMethod and carries only
	// the mandatory Algorithm attribute.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {})
	public static class DigestMethod {

		@XmlAttribute(name = "Algorithm", required = true)
		protected String algorithm;
	}
}
