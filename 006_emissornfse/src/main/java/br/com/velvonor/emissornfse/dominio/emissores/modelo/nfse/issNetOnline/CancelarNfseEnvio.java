/*
 * Root request object that JAXB turns into a cancellation message. It has a single Pedido child
 * holding a TcPedidoCancelamento, plus a string slot for XML text that the binding never reads or
 * writes.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.ICancelarNfseEnvio;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "CancelarNfseEnvio", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_cancelar_nfse_envio.xsd")
public class CancelarNfseEnvio implements ICancelarNfseEnvio {

    // Setting namespace to empty makes Pedido an unqualified element, even though the root element
    // is namespaced. A null pedido is simply left out of the output.
    @XmlElement(name = "Pedido", namespace = "", required = true)
    protected TcPedidoCancelamento pedido;
    @XmlTransient
    private String conteudoXml;

    public TcPedidoCancelamento getPedido() {
        return this.pedido;
    }

    public void setPedido(final TcPedidoCancelamento value) {
        this.pedido = value;
    }

    @Override
    public String getConteudoXml() {
        return this.conteudoXml;
    }

    public void setConteudoXml(final String conteudoXml) {
        this.conteudoXml = conteudoXml;
    }

}
