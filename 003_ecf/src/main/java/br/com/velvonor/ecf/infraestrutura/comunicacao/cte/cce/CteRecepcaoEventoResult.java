package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.cce;

import br.com.velvonor.ecf.dominio.modelo.sefaz.TretEvento;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java de anonymous complex type.
 * 
 * <p>
 * O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro desta classe.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.portalfiscal.inf.br/cte}retEventoCTe"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "retEventoCTe" })
@XmlRootElement(name = "cteRecepcaoEventoResult")
public class CteRecepcaoEventoResult {

    // namespace="" writes and reads retEventoCTe with no namespace. This overrides the qualified
    // CteRecepcaoEvento default set in package-info, even though the schema fragment above refers
    // to the CT-e namespace.
    @XmlElement(required = true,namespace="")
    protected TretEvento retEventoCTe;

    /**
     * Obtém o valor da propriedade retEventoCTe.
     * 
     * @return
     *     possible object is
     *     {@link TretEvento }
     *     
     */
    public TretEvento getRetEventoCTe() {
        // Holds whatever the response carried, so it may be null if the element was absent.
        return retEventoCTe;
    }

    /**
     * Define o valor da propriedade retEventoCTe.
     * 
     * @param value
     *     allowed object is
     *     {@link TretEvento }
     *     
     */
    public void setRetEventoCTe(TretEvento value) {
        this.retEventoCTe = value;
    }

}
