package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retinutilizacao;

import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.TRetInutNFe;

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
 *         &lt;element ref="{}retInutNFe"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "retInutNFe"
})
@XmlRootElement(name = "nfeInutilizacaoNF2Result")
public class NfeInutilizacaoNF2Result {

    // Without namespace = "", retInutNFe would be expected in the NfeInutilizacao2 namespace and
    // an unqualified child would be skipped.
    @XmlElement(required = true, namespace = "")
    protected TRetInutNFe retInutNFe;

    /**
     * Obtém o valor da propriedade retInutNFe.
     *
     * @return possible object is
     * {@link TRetInutNFe }
     */
    public TRetInutNFe getRetInutNFe() {
        // Null if retInutNFe was missing from the response.
        return retInutNFe;
    }

    /**
     * Define o valor da propriedade retInutNFe.
     *
     * @param value allowed object is
     *              {@link TRetInutNFe }
     */
    public void setRetInutNFe(TRetInutNFe value) {
        // Stores the reference directly; passing null clears it.
        this.retInutNFe = value;
    }

}
