/*
 * JAXB type for a cancellation confirmation: the Pedido followed by InfConfirmacaoCancelamento, in
 * that fixed order, plus an id attribute. It is also a root element, under a namespace distinct
 * from the ones the other classes in these files use.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A non-empty propOrder makes the children a sequence, so Pedido must come before
 * InfConfirmacaoCancelamento.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcConfirmacaoCancelamento", propOrder = {
        "pedido",
        "infConfirmacaoCancelamento"
})
@XmlRootElement(name = "tcConfirmacaoCancelamento", namespace = "http://www.equiplano.com.br/esnfs")
public class TcConfirmacaoCancelamento {

    @XmlElement(name = "Pedido", required = true)
    protected TcPedidoCancelamento pedido;
    @XmlElement(name = "InfConfirmacaoCancelamento", required = true)
    protected TcInfConfirmacaoCancelamento infConfirmacaoCancelamento;
    // Written as an attribute on the element, not as a child, and a null id leaves the attribute
    // out.
    @XmlAttribute(name = "id")
    protected String id;

    public TcPedidoCancelamento getPedido() {
        return this.pedido;
    }

    public void setPedido(final TcPedidoCancelamento value) {
        this.pedido = value;
    }

    public TcInfConfirmacaoCancelamento getInfConfirmacaoCancelamento() {
        return this.infConfirmacaoCancelamento;
    }

    public void setInfConfirmacaoCancelamento(final TcInfConfirmacaoCancelamento value) {
        this.infConfirmacaoCancelamento = value;
    }

    public String getId() {
        return this.id;
    }

    public void setId(final String value) {
        this.id = value;
    }
}
