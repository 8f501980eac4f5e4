package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retconsulta;

import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.TRetConsSitNFe;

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
 *         &lt;element ref="{}retConsSitNFe"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "retConsSitNFe"
})
@XmlRootElement(name = "nfeConsultaNF2Result")
public class NfeConsultaNF2Result {

    // The override to no namespace lets retConsSitNFe unmarshal even though the package default is
    // the NfeConsulta2 namespace.
    @XmlElement(required = true, namespace = "")
    protected TRetConsSitNFe retConsSitNFe;

    /**
     * Obtém o valor da propriedade retConsSitNFe.
     *
     * @return possible object is
     * {@link TRetConsSitNFe }
     */
    public TRetConsSitNFe getRetConsSitNFe() {
        // May be null when the element is missing, because required is not checked while reading.
        return retConsSitNFe;
    }

    /**
     * Define o valor da propriedade retConsSitNFe.
     *
     * @param value allowed object is
     *              {@link TRetConsSitNFe }
     */
    public void setRetConsSitNFe(TRetConsSitNFe value) {
        // Stores the reference unchanged, without copying.
        this.retConsSitNFe = value;
    }

}
