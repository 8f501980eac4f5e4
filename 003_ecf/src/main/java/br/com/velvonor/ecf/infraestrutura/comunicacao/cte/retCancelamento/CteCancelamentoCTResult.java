/*
 * JAXB binding for the cteCancelamentoCTResult root element, holding one TRetCancCTe cancellation
 * reply.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retCancelamento;

import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TRetCancCTe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access binds the protected field directly, so accessor names do not affect the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "retCancCTe"
})
@XmlRootElement(name = "cteCancelamentoCTResult")
public class CteCancelamentoCTResult {

    // The blank namespace overrides the package's qualified default, so the child element is read
    // unqualified.
    @XmlElement(namespace = "", required = true)
    protected TRetCancCTe retCancCTe;

    public TRetCancCTe getRetCancCTe() {
		return retCancCTe;
	}

	public void setRetCancNFe(TRetCancCTe retCancCTe) {
		this.retCancCTe = retCancCTe;
	}

}
