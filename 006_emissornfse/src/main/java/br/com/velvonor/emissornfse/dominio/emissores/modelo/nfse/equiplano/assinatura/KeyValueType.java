/*
 * Holds the RSA public key of the XMLDSig signature, with Modulus written before Exponent inside
 * RSAKeyValue.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Valor da chave pública RSA da assinatura XMLDSig.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KeyValueType", propOrder = { "rsaKeyValue" })
public class KeyValueType {

	@XmlElement(name = "RSAKeyValue", required = true)
	protected KeyValueType.RSAKeyValue rsaKeyValue;

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "modulus", "exponent" })
	public static class RSAKeyValue {

		// JAXB maps byte[] to xsd:base64Binary, so the raw bytes are stored here and appear
		// base64-encoded in the XML.
		@XmlElement(name = "Modulus", required = true)
		protected byte[] modulus;
		@XmlElement(name = "Exponent", required = true)
		protected byte[] exponent;
	}
}
