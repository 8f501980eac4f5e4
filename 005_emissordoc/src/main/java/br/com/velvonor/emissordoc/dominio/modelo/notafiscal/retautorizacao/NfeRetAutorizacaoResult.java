package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retautorizacao;

import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.TRetConsReciNFe;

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
 *         &lt;element ref="{}retConsReciNFe"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "retConsReciNFe"
})
@XmlRootElement(name = "nfeRetAutorizacaoResult")
public class NfeRetAutorizacaoResult {

    // Empty namespace makes retConsReciNFe match the unqualified child; removing it makes JAXB
    // expect the NfeRetAutorizacao3 namespace and the field stays null.
    @XmlElement(required = true, namespace = "")
    protected TRetConsReciNFe retConsReciNFe;

    /**
     * Obtém o valor da propriedade retConsReciNFe.
     *
     * @return possible object is
     * {@link TRetConsReciNFe }
     */
    public TRetConsReciNFe getRetConsReciNFe() {
        // Null if the response had no retConsReciNFe element; callers must check before use.
        return retConsReciNFe;
    }

    /**
     * Define o valor da propriedade retConsReciNFe.
     *
     * @param value allowed object is
     *              {@link TRetConsReciNFe }
     */
    public void setRetConsReciNFe(TRetConsReciNFe value) {
        // Assigns the given reference directly; a null value clears the field.
        this.retConsReciNFe = value;
    }

}
