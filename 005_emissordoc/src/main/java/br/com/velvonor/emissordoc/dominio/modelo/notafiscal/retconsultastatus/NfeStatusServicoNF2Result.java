package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retconsultastatus;

import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.TRetConsStatServ;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de anonymous complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}retConsStatServ"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "retConsStatServ"
})
@XmlRootElement(name = "nfeStatusServicoNF2Result")
public class NfeStatusServicoNF2Result {

    // namespace = "" lets retConsStatServ match an unqualified child; with the package default it
    // would be looked up in the NfeStatusServico2 namespace and come back null.
    @XmlElement(required = true, namespace = "")
    protected TRetConsStatServ retConsStatServ;

    /**
     * Obtém o valor da propriedade retConsStatServ.
     *
     * @return possible object is
     * {@link TRetConsStatServ }
     */
    public TRetConsStatServ getRetConsStatServ() {
        // Null when the status response had no retConsStatServ element.
        return retConsStatServ;
    }

    /**
     * Define o valor da propriedade retConsStatServ.
     *
     * @param value allowed object is
     *              {@link TRetConsStatServ }
     */
    public void setRetConsStatServ(TRetConsStatServ value) {
        // Keeps the passed reference itself, so the wrapper and the caller share one object.
        this.retConsStatServ = value;
    }

}
