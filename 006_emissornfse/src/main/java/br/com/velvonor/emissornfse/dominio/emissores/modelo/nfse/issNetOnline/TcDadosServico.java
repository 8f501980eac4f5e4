/*
 * JAXB type for the service section of a note. It holds monetary values, a service list item,
 * optional activity and municipal taxation codes, a description and the municipality where the
 * service is provided. Children are unordered, named by their element annotations, and bound
 * directly through the fields.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcDadosServico", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", propOrder = {

})
public class TcDadosServico {

    // A null valores is omitted despite required, since JAXB does not validate without a schema.
    @XmlElement(name = "Valores", required = true)
    protected TcValores valores;
    // Kept as a String, so the text set here is written verbatim.
    @XmlElement(name = "ItemListaServico", required = true)
    protected String itemListaServico;
    // Integer rather than int, so a null code leaves CodigoCnae out of the XML.
    @XmlElement(name = "CodigoCnae")
    protected Integer codigoCnae;
    @XmlElement(name = "CodigoTributacaoMunicipio")
    protected String codigoTributacaoMunicipio;
    @XmlElement(name = "Discriminacao", required = true)
    protected String discriminacao;
    // A primitive int is never null, so MunicipioPrestacaoServico is always written, and if left
    // unset it goes out as 0.
    @XmlElement(name = "MunicipioPrestacaoServico")
    protected int municipioPrestacaoServico;

    public TcValores getValores() {
        return this.valores;
    }

    public void setValores(final TcValores value) {
        this.valores = value;
    }

    public String getItemListaServico() {
        return this.itemListaServico;
    }

    public void setItemListaServico(final String value) {
        this.itemListaServico = value;
    }

    public Integer getCodigoCnae() {
        return this.codigoCnae;
    }

    public void setCodigoCnae(final Integer value) {
        this.codigoCnae = value;
    }

    public String getCodigoTributacaoMunicipio() {
        return this.codigoTributacaoMunicipio;
    }

    public void setCodigoTributacaoMunicipio(final String value) {
        this.codigoTributacaoMunicipio = value;
    }

    public String getDiscriminacao() {
        return this.discriminacao;
    }

    public void setDiscriminacao(final String value) {
        this.discriminacao = value;
    }

    public int getMunicipioPrestacaoServico() {
        return this.municipioPrestacaoServico;
    }

    public void setMunicipioPrestacaoServico(final int value) {
        this.municipioPrestacaoServico = value;
    }
}
