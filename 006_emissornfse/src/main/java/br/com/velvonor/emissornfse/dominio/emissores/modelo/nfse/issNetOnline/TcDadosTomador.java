/*
 * JAXB type for the customer section: identification, corporate name, address and contact, each
 * optional and in any order. Every field is a reference, so any field left null is omitted from
 * the marshalled XML. An instance with all fields null marshals as an empty element.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcDadosTomador", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", propOrder = {

})
public class TcDadosTomador {

    // The identification is itself a nested type, so setting it to null drops the whole
    // IdentificacaoTomador block, not just its inner fields.
    @XmlElement(name = "IdentificacaoTomador")
    protected TcIdentificacaoTomador identificacaoTomador;
    @XmlElement(name = "RazaoSocial")
    protected String razaoSocial;
    @XmlElement(name = "Endereco")
    protected TcEndereco endereco;
    @XmlElement(name = "Contato")
    protected TcContato contato;

    public TcIdentificacaoTomador getIdentificacaoTomador() {
        return this.identificacaoTomador;
    }

    public void setIdentificacaoTomador(final TcIdentificacaoTomador value) {
        this.identificacaoTomador = value;
    }

    public String getRazaoSocial() {
        return this.razaoSocial;
    }

    public void setRazaoSocial(final String value) {
        this.razaoSocial = value;
    }

    public TcEndereco getEndereco() {
        return this.endereco;
    }

    public void setEndereco(final TcEndereco value) {
        this.endereco = value;
    }

    public TcContato getContato() {
        return this.contato;
    }

    public void setContato(final TcContato value) {
        this.contato = value;
    }
}
