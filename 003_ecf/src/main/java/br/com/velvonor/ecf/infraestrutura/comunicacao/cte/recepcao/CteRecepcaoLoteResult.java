package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.recepcao;

import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TRetEnviCTe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element of the CT-e reception result, bound by field access so the getter and setter names
 * need not match the XML element name retCTe.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "retCTe"
})
@XmlRootElement(name = "cteRecepcaoResult")
public class CteRecepcaoLoteResult {

    // The empty namespace makes retCTe unqualified, overriding the package-wide qualified form;
    // required marks it mandatory in the generated schema.
    @XmlElement(namespace = "", required = true)
    protected TRetEnviCTe retCTe;

    /**
     * Gets the value of the retCTe property.
     * 
     * @return
     *     possible object is
     *     {@link TRetEnviCTe }
     *     
     */
    public TRetEnviCTe getRetEnviCTe() {
        return retCTe;
    }

    /**
     * Sets the value of the retCTe property.
     * 
     * @param value
     *     allowed object is
     *     {@link TRetEnviCTe }
     *     
     */
    public void setRetEnviCTe(TRetEnviCTe value) {
        this.retCTe = value;
    }

}
