/*
 * Maps the mdfeConsultaMDFResult root element, qualified by the package namespace, onto a holder
 * whose only content is a TRetConsSitMDFe. propOrder makes that child the sole element in the
 * sequence.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.retConsultaSituacaoMDFe;

import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TRetConsSitMDFe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "retConsSitMDFe"
})
@XmlRootElement(name="mdfeConsultaMDFResult")
public class MDFeConsultaMDFResult {

    // Unqualified child named after the field. If the reply omits it and no schema validation is
    // set, getRetConsSitMDFe returns null.
    @XmlElement(namespace = "", required = true)
    protected TRetConsSitMDFe retConsSitMDFe;

    public TRetConsSitMDFe getRetConsSitMDFe() {
        return retConsSitMDFe;
    }

    public void setRetConsSitMDFe(TRetConsSitMDFe retConsSitMDFe) {
        this.retConsSitMDFe = retConsSitMDFe;
    }

}
