/*
 * Maps a single Transform element whose only content is its mandatory Algorithm attribute; the
 * empty propOrder reflects that it has no child elements.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Transformação aplicada à referência assinada (XMLDSig).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransformType", propOrder = {})
public class TransformType {

	@XmlAttribute(name = "Algorithm", required = true)
	protected String algorithm;
}
