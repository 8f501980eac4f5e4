/*
 * Maps X509Data with a single X509Certificate element, whose certificate bytes JAXB writes as
 * Base64 text and decodes back into bytes when reading.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Certificado X509 da assinatura XMLDSig.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "X509DataType", propOrder = { "x509Certificate" })
public class X509DataType {

	@XmlElement(name = "X509Certificate", required = true)
	protected byte[] x509Certificate;
}
