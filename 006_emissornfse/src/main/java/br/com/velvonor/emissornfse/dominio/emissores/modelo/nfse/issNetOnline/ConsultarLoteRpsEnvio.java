/*
 * Request object JAXB binds to a lot-query message, with a provider identification and a protocol
 * string as children of the root. An XML text field is kept outside the binding. The empty
 * propOrder lets the two children appear in any order.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarLoteRpsEnvio;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "ConsultarLoteRpsEnvio", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_lote_rps_envio.xsd")
public class ConsultarLoteRpsEnvio implements IConsultarLoteRpsEnvio {

    // Prestador has no namespace attribute, so its qualification follows JAXB defaults rather than
    // the explicit namespace given to Protocolo.
    @XmlElement(name = "Prestador", required = true)
    protected TcIdentificacaoPrestador prestador;
    @XmlElement(name = "Protocolo", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_simples.xsd", required = true)
    protected String protocolo;
    // Marshalling skips this transient field, so any XML text stored here moves only through the
    // getter and setter.
    @XmlTransient
    private String conteudoXml;

    public TcIdentificacaoPrestador getPrestador() {
        return this.prestador;
    }

    public void setPrestador(final TcIdentificacaoPrestador value) {
        this.prestador = value;
    }

    public String getProtocolo() {
        return this.protocolo;
    }

    public void setProtocolo(final String value) {
        this.protocolo = value;
    }

    @Override
    public String getConteudoXml() {
        return this.conteudoXml;
    }

    public void setConteudoXml(final String conteudoXml) {
        this.conteudoXml = conteudoXml;
    }
}
