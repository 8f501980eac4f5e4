/*
 * Request object JAXB binds to a lot-status query. The provider identification and the protocol
 * string are root children in any order, and a transient XML text field is ignored by the binding.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarSituacaoLoteRpsEnvio;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "ConsultarSituacaoLoteRpsEnvio", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_situacao_lote_rps_envio.xsd")
public class ConsultarSituacaoLoteRpsEnvio implements IConsultarSituacaoLoteRpsEnvio {

    // Prestador is qualified with the root's own namespace, while Protocolo has no namespace set
    // and follows JAXB defaults. This is the reverse of the lot query request, where the protocol
    // carries the explicit namespace and the provider does not.
    @XmlElement(name = "Prestador", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_situacao_lote_rps_envio.xsd", required = true)
    protected TcIdentificacaoPrestador prestador;
    // A null protocol is omitted on marshalling despite required, since JAXB does not validate
    // without a schema.
    @XmlElement(name = "Protocolo", required = true)
    protected String protocolo;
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
