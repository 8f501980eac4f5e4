/*
 * Binds one xmldsig Transform, which here carries only its required Algorithm attribute and no
 * child elements, so propOrder is empty.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.assinatura;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One transform.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransformType", propOrder = {})
public class TransformType {

	@XmlAttribute(name = "Algorithm", required = true)
	protected String algorithm;

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String value) {
		this.algorithm = value;
	}
}
