/*
 * JAXB binding for the mdfeConsNaoEncResult root element. Its one child, a TRetConsMDFeNaoEnc, is
 * read straight into the field because the access type is FIELD.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.retConsultaNaoEncMDFe;

import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TRetConsMDFeNaoEnc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "retConsMDFeNaoEnc"
})
@XmlRootElement(name="mdfeConsNaoEncResult")
public class MDFeConsNaoEncResult {

    // The element takes the field's name and has no namespace, so it stays unqualified even though
    // the package qualifies local elements. If it is absent, the field stays null unless the
    // unmarshaller validates against a schema.
    @XmlElement(namespace = "", required = true)
    protected TRetConsMDFeNaoEnc retConsMDFeNaoEnc;

    public TRetConsMDFeNaoEnc getRetConsMDFeNaoEnc() {
        return retConsMDFeNaoEnc;
    }

    public void setRetConsMDFeNaoEnc(TRetConsMDFeNaoEnc retConsMDFeNaoEnc) {
        this.retConsMDFeNaoEnc = retConsMDFeNaoEnc;
    }
}
