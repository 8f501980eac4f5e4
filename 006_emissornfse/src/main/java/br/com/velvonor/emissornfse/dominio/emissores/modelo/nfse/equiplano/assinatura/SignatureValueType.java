/*
 * Holds the signature bytes as the element's own text content, which JAXB renders as Base64, with
 * an optional Id attribute beside it.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Valor da assinatura XMLDSig, em Base64.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureValueType", propOrder = { "value" })
public class SignatureValueType {

	@XmlValue
	protected byte[] value;
	@XmlAttribute(name = "Id")
	protected String id;
}
