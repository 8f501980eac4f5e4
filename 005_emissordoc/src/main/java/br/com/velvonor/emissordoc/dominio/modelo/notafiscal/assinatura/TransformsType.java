/*
 * Binds the Transforms list of a Reference, writing one Transform element per entry in list order.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.assinatura;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Transforms applied before digesting.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransformsType", propOrder = {"transform"})
public class TransformsType {

	@XmlElement(name = "Transform")
	protected List<TransformType> transform;

	// Creates the list on first use, so it never returns null. There is no setter, so callers add
	// to the returned live list.
	public List<TransformType> getTransform() {
		if (transform == null) {
			transform = new ArrayList<>();
		}
		return transform;
	}
}
