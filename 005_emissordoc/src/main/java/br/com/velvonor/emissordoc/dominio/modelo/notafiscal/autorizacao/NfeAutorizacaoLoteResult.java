package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.autorizacao;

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
@XmlRootElement(name = "nfeAutorizacaoLoteResult")
public class NfeAutorizacaoLoteResult {

    // namespace = "" puts retEnviNFe in no namespace, overriding this package's qualified default;
    // without it JAXB would look for the child in the WSDL namespace and leave this field null.
    @XmlElement(required = true, namespace = "")
    protected TRetEnviNFe retEnviNFe;

    /**
     * Obtém o valor da propriedade retEnviNFe.
     *
     * @return possible object is
     * {@link TRetEnviNFe }
     */
    public TRetEnviNFe getRetEnviNFe() {
        // Null when the response carried no retEnviNFe element; required = true is not enforced on
        // unmarshalling.
        return retEnviNFe;
    }

    /**
     * Define o valor da propriedade retEnviNFe.
     *
     * @param value allowed object is
     *              {@link TRetEnviNFe }
     */
    public void setRetEnviNFe(TRetEnviNFe value) {
        // Stores the reference as given, so later changes to the passed object show through this
        // wrapper.
        this.retEnviNFe = value;
    }

}
