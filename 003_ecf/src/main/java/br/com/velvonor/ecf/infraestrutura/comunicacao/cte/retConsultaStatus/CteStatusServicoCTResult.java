package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retConsultaStatus;

import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TRetConsStatServ;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element of the service status result; propOrder names the field retConsStatServCTe, not the
 * accessor property retConsStatServ.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "retConsStatServCTe"
})
@XmlRootElement(name = "cteStatusServicoCTResult")
public class CteStatusServicoCTResult {

    // The element name comes from the field, so the XML child is retConsStatServCTe in no
    // namespace.
    @XmlElement(namespace = "", required=true)
    protected TRetConsStatServ retConsStatServCTe;

    /**
     * Gets the value of the retConsStatServ property.
     * 
     * @return
     *     possible object is
     *     {@link TRetConsStatServ }
     *     
     */
    public TRetConsStatServ getRetConsStatServ() {
        return retConsStatServCTe;
    }

    /**
     * Sets the value of the retConsStatServ property.
     * 
     * @param value
     *     allowed object is
     *     {@link TRetConsStatServ }
     *     
     */
    public void setRetConsStatServ(TRetConsStatServ value) {
        this.retConsStatServCTe = value;
    }

}
