package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Informações da chave da assinatura XMLDSig: o certificado X509 ou o valor da chave.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KeyInfoType", propOrder = { "x509Data", "keyValue" })
public class KeyInfoType {

	// Both children are optional, and either or both may be null. When present, X509Data is
	// written before KeyValue.
	@XmlElement(name = "X509Data")
	protected X509DataType x509Data;
	@XmlElement(name = "KeyValue")
	protected KeyValueType keyValue;
	// Optional Id attribute. A null omits it.
	@XmlAttribute(name = "Id")
	protected String id;
}
