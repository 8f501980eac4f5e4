package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.recepcaolote;

import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.TRetEnviNFe;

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
 *         &lt;element ref="{}retEnviNFe"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "retEnviNFe"
})
@XmlRootElement(name = "nfeRecepcaoLote2Result")
public class NfeRecepcaoLote2Result {

    // namespace = "" keeps retEnviNFe unqualified even though the package default is the
    // NfeRecepcao2 namespace; otherwise it would never be read.
    @XmlElement(required = true, namespace = "")
    protected TRetEnviNFe retEnviNFe;

    /**
     * Obtém o valor da propriedade retEnviNFe.
     *
     * @return possible object is
     * {@link TRetEnviNFe }
     */
    public TRetEnviNFe getRetEnviNFe() {
        // Returns null when the response omitted retEnviNFe, since the required flag does not
        // reject such input.
        return retEnviNFe;
    }

    /**
     * Define o valor da propriedade retEnviNFe.
     *
     * @param value allowed object is
     *              {@link TRetEnviNFe }
     */
    public void setRetEnviNFe(TRetEnviNFe value) {
        // Keeps the caller's object itself rather than a copy.
        this.retEnviNFe = value;
    }

}
