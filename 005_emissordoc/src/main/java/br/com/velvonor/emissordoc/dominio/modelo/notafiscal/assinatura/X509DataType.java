/*
 * Binds X509Data, which holds one signer certificate.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.assinatura;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Certificate of the signer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "X509DataType", propOrder = {"x509Certificate"})
public class X509DataType {

	// Stores the decoded certificate bytes; JAXB handles the base64 text on read and on write.
	@XmlElement(name = "X509Certificate")
	protected byte[] x509Certificate;

	public byte[] getX509Certificate() {
		return x509Certificate;
	}

	public void setX509Certificate(byte[] value) {
		this.x509Certificate = value;
	}
}
