/*
 * JAXB holder for the mdfeRecepcaoEventoResult root element, holding exactly one TRetEvento that
 * is bound through the field.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.retEventoMDFe;

import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TRetEvento;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "retEventoMDFe"
})
@XmlRootElement(name="mdfeRecepcaoEventoResult")
public class MDFeRetEventoResult {

    // The XML child is named retEventoMDFe after this field and carries no namespace, unlike the
    // root. Renaming the field changes the element name JAXB expects.
    @XmlElement(namespace = "", required = true)
    protected TRetEvento retEventoMDFe;

    public TRetEvento getRetEventoMDFe() {
        return retEventoMDFe;
    }

    public void setRetEventoMDFe(TRetEvento retEventoMDFe) {
        this.retEventoMDFe = retEventoMDFe;
    }
}
