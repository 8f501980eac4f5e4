/*
 * JAXB root for the nfeRecepcaoEventoResult element, holding the TRetEnvEvento reply carried
 * inside it. The binding reads fields directly, so there is no setter.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cce;

import br.com.velvonor.ecf.dominio.modelo.sefaz.TRetEnvEvento;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java de anonymous complex type.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "retEnvEvento"
})
@XmlRootElement(name = "nfeRecepcaoEventoResult")
public class NfeRecepcaoEventoResult {

    // An empty namespace here overrides the package default, so this child element is matched
    // without a namespace while the root stays qualified.
    @XmlElement(required = true, namespace = "")
    protected TRetEnvEvento retEnvEvento;

    public TRetEnvEvento getRetEnvEvento() {
        return retEnvEvento;
    }

}
