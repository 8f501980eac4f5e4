/*
 * A JAXB-bound root element named mdfeStatusServicoMDFResult that wraps a single consStatServ
 * element holding a TConsStatServ.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.statusServico;

import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TConsStatServ;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB read and write consStatServ directly, not through the getter and setter,
 * and propOrder fixes it as the only child.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "consStatServ" })
@XmlRootElement(name = "mdfeStatusServicoMDFResult")
public class MDFeStatusServicoMDFResult {

    @XmlElement(required = true)
    protected TConsStatServ consStatServ;

    public TConsStatServ getConsStatServ() {
        return consStatServ;
    }

    public void setConsStatServ(TConsStatServ consStatServ) {
        this.consStatServ = consStatServ;
    }
}
