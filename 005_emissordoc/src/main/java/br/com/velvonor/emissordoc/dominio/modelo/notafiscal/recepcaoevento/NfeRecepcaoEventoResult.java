package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.recepcaoevento;

import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.TRetEnvEvento;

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
 *         &lt;element ref="{}retEnvEvento"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "retEnvEvento"
})
@XmlRootElement(name = "nfeRecepcaoEventoResult")
public class NfeRecepcaoEventoResult {

    // Empty namespace is what unmarshals the unqualified retEnvEvento child; dropping it makes the
    // lookup use the RecepcaoEvento namespace, so nothing matches.
    @XmlElement(required = true, namespace = "")
    protected TRetEnvEvento retEnvEvento;

    /**
     * Obtém o valor da propriedade retEnvEvento.
     *
     * @return possible object is
     * {@link TRetEnvEvento }
     */
    public TRetEnvEvento getRetEnvEvento() {
        // Null if the element was absent; there is no setter, so only JAXB fills this field, by
        // direct field access.
        return retEnvEvento;
    }

}
