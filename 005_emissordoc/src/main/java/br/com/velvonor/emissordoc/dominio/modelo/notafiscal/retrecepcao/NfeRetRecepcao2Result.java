/*
 * JAXB binding for the nfeRetRecepcao2Result element, which wraps a single TRetConsReciNFe child.
 * JAXB reads and writes that child straight through the field, because FIELD access is set, so the
 * getter and setter are only for Java callers.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retrecepcao;

import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.TRetConsReciNFe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "retConsReciNFe" })
@XmlRootElement(name = "nfeRetRecepcao2Result")
public class NfeRetRecepcao2Result {

	// The empty namespace overrides the package's qualified default, so this child is matched with
	// no namespace. required = true marks the element as mandatory in the schema JAXB generates.
	@XmlElement(required = true, namespace="")
    protected TRetConsReciNFe retConsReciNFe;
	
	public TRetConsReciNFe getRetConsReciNFe() {
		return retConsReciNFe;
	}
	public void setRetConsReciNFe(TRetConsReciNFe retConsReciNFe) {
		this.retConsReciNFe = retConsReciNFe;
	}
}
