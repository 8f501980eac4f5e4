/*
 * Wraps the Transforms element; JAXB writes one Transform child per list item, in list order, and
 * reads them back into the same list.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Lista de transformações de uma referência XMLDSig.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransformsType", propOrder = { "transform" })
public class TransformsType {

	@XmlElement(name = "Transform", required = true)
	protected List<TransformType> transform;
}
