/*
 * Request object JAXB binds to a lookup of an issued note by its RPS. The RPS identification and
 * the provider identification are root children, in any order, plus an XML text field that is
 * never bound.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarNfsePorRpsEnvio;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "ConsultarNfseRpsEnvio", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_nfse_rps_envio.xsd")
public class ConsultarNfseRpsEnvio implements IConsultarNfsePorRpsEnvio {

    // No namespace attribute here, so IdentificacaoRps follows JAXB defaults. Prestador below is
    // qualified with the simple-types namespace instead of the root's.
    @XmlElement(name = "IdentificacaoRps", required = true)
    protected TcIdentificacaoRps identificacaoRps;
    @XmlElement(name = "Prestador", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_simples.xsd", required = true)
    protected TcIdentificacaoPrestador prestador;
    // Transient, so this field is set and read only through setConteudoXml and getConteudoXml,
    // never by marshalling.
    @XmlTransient
    private String conteudoXml;

    public TcIdentificacaoRps getIdentificacaoRps() {
        return this.identificacaoRps;
    }

    public void setIdentificacaoRps(final TcIdentificacaoRps value) {
        this.identificacaoRps = value;
    }

    public TcIdentificacaoPrestador getPrestador() {
        return this.prestador;
    }

    public void setPrestador(final TcIdentificacaoPrestador value) {
        this.prestador = value;
    }

    // Implements the interface accessor, so code holding the interface type can read the stored
    // XML text.
    @Override
    public String getConteudoXml() {
        return this.conteudoXml;
    }

    public void setConteudoXml(final String conteudoXml) {
        this.conteudoXml = conteudoXml;
    }


}
