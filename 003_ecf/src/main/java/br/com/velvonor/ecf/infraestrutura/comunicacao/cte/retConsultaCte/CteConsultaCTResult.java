package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retConsultaCte;

import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TRetConsSitCTe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element of the CT-e status query result, bound through the retConsSitCTe field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "retConsSitCTe"
})
@XmlRootElement(name = "cteConsultaCTResult")
public class CteConsultaCTResult {

    // The empty namespace leaves retConsSitCTe unqualified inside the qualified result element,
    // and required marks it mandatory.
    @XmlElement(namespace = "", required = true)
    protected TRetConsSitCTe retConsSitCTe;

    /**
     * Gets the value of the retConsSitCTe property.
     * 
     * @return
     *     possible object is
     *     {@link TRetConsSitCTe }
     *     
     */
    public TRetConsSitCTe getRetConsSitCTe() {
        return retConsSitCTe;
    }

    /**
     * Sets the value of the retConsSitCTe property.
     * 
     * @param value
     *     allowed object is
     *     {@link TRetConsSitCTe }
     *     
     */
    public void setRetConsSitCTe(TRetConsSitCTe value) {
        this.retConsSitCTe = value;
    }

}
