/*
 * JAXB binding for the mdfeRecepcaoLoteResult root element: unmarshalling fills the single
 * TRetEnviMDFe field, and callers read it through the getter.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.recepcao;

import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TRetEnviMDFe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "retEnviMDFe"
})
@XmlRootElement(name="mdfeRecepcaoLoteResult")
public class MDFeRecepcaoLoteResult {

    // namespace="" leaves this child unqualified, overriding the package's qualified default. JAXB
    // binds it by field access, not through the accessors below.
    @XmlElement(required = true, namespace = "")
    protected TRetEnviMDFe retEnviMDFe;

    public TRetEnviMDFe getRetEnviMDFe() {
        return retEnviMDFe;
    }

    public void setRetEnviMDFe(TRetEnviMDFe retEnviMDFe) {
        this.retEnviMDFe = retEnviMDFe;
    }

}
