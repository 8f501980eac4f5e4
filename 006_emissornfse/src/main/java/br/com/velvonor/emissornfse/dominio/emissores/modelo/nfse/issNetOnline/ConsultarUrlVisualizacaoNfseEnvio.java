/*
 * Request object JAXB binds to a query for a note's viewing URL. It holds the provider
 * identification, the note number and the municipal taxation code, all marked required and all
 * qualified with the root's namespace. Unlike the other request classes here, it implements no
 * interface, so its getConteudoXml is a plain accessor with no override.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "ConsultarUrlVisualizacaoNfseEnvio", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_url_visualizacao_nfse_envio.xsd")
public class ConsultarUrlVisualizacaoNfseEnvio {

    // A null prestador is omitted from the output, because required is not enforced without a
    // schema.
    @XmlElement(name = "Prestador", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_url_visualizacao_nfse_envio.xsd", required = true)
    protected TcIdentificacaoPrestador prestador;
    // BigInteger avoids overflow for large note numbers, and JAXB writes it as its decimal digits.
    @XmlElement(name = "Numero", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_url_visualizacao_nfse_envio.xsd", required = true)
    protected BigInteger numero;
    // Kept as a String, so the text set here is written exactly as given, including any leading
    // zeros.
    @XmlElement(name = "CodigoTributacaoMunicipio", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_url_visualizacao_nfse_envio.xsd", required = true)
    protected String codigoTributacaoMunicipio;
    // Transient, so the stored XML text is never marshalled or filled from input.
    @XmlTransient
    private String conteudoXml;

    public TcIdentificacaoPrestador getPrestador() {
        return this.prestador;
    }

    public void setPrestador(final TcIdentificacaoPrestador value) {
        this.prestador = value;
    }

    public BigInteger getNumero() {
        return this.numero;
    }

    public void setNumero(final BigInteger value) {
        this.numero = value;
    }

    public String getCodigoTributacaoMunicipio() {
        return this.codigoTributacaoMunicipio;
    }

    public void setCodigoTributacaoMunicipio(final String value) {
        this.codigoTributacaoMunicipio = value;
    }

    public String getConteudoXml() {
        return this.conteudoXml;
    }

    public void setConteudoXml(final String conteudoXml) {
        this.conteudoXml = conteudoXml;
    }
}
