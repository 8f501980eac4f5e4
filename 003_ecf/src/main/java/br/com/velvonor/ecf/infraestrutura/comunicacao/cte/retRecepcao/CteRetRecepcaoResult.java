package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retRecepcao;

import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TRetConsReciCTe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element of the receipt query result; the field is named retConsSitCTe but holds a
 * TRetConsReciCTe.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "retConsSitCTe"
})
@XmlRootElement(name = "cteRetRecepcaoResult")
public class CteRetRecepcaoResult {

    // Under field access the XML child is read and written as retConsSitCTe in no namespace,
    // whatever the accessors are called.
    @XmlElement(namespace = "", required = true)
    protected TRetConsReciCTe retConsSitCTe;

    /**
     * Gets the value of the retConsSitCTe property.
     * 
     * @return
     *     possible object is
     *     {@link TRetConsReciCTe }
     *     
     */
    public TRetConsReciCTe getRetConsReciCTe() {
        return retConsSitCTe;
    }

    /**
     * Sets the value of the retConsSitCTe property.
     * 
     * @param value
     *     allowed object is
     *     {@link TRetConsReciCTe }
     *     
     */
    public void setRetConsReciCTe(TRetConsReciCTe value) {
        this.retConsSitCTe = value;
    }

}
