/*
 * JAXB type holding a taxpayer document as either a Cpf or a Cnpj element. Its combined accessors
 * pick the slot by string length.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcCpfCnpj", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", propOrder = {
        "cpf",
        "cnpj"
})
@XmlRootElement
public class TcCpfCnpj {

    @XmlElement(name = "Cpf")
    protected String cpf;
    @XmlElement(name = "Cnpj")
    protected String cnpj;

    public String getCpf() {
        return this.cpf;
    }

    public void setCpf(final String value) {
        this.cpf = value;
    }

    public String getCnpj() {
        return this.cnpj;
    }

    public void setCnpj(final String value) {
        this.cnpj = value;
    }

    // A string longer than 11 characters goes to cnpj, anything up to 11 goes to cpf, and the
    // other slot is cleared. For example, a 14-character value sets cnpj and nulls cpf, while an
    // 11-character value sets cpf. A null argument changes nothing.
    public void setCpfOrCnpj(final String value) {
        if (value != null) {
            if (value.length() > 11) {
                this.cnpj = value;
                this.cpf = null;
            } else {
                this.cpf = value;
                this.cnpj = null;
            }
        }
    }

    // Prefers cnpj when both slots have been filled through the separate setters.
    public String getCpfOrCnpj() {
        if (this.cnpj != null) {
            return this.cnpj;
        }
        return this.cpf;
    }
}
