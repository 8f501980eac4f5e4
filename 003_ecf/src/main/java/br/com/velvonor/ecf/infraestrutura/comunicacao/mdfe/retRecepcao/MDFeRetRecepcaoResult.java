/*
 * Unmarshalling target for the mdfeRetRecepcaoResult root element. JAXB sets the TRetConsReciMDFe
 * field directly, and the getter and setter only expose it.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.retRecepcao;

import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TRetConsReciMDFe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "retConsReciMDFe"
})
@XmlRootElement(name="mdfeRetRecepcaoResult")
public class MDFeRetRecepcaoResult {

    // Overrides the package's qualified default with an empty namespace, so the retConsReciMDFe
    // child must arrive unqualified to match this field.
    @XmlElement(required = true, namespace = "")
    protected TRetConsReciMDFe retConsReciMDFe;

    public TRetConsReciMDFe getRetConsReciMDFe() {
        return retConsReciMDFe;
    }

    public void setRetConsReciMDFe(TRetConsReciMDFe retConsReciMDFe) {
        this.retConsReciMDFe = retConsReciMDFe;
    }
}
