package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pedido de cancelamento: as informações do pedido.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcPedidoCancelamento", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", propOrder = { "infPedidoCancelamento" })
public class TcPedidoCancelamento {

	@XmlElement(name = "InfPedidoCancelamento", required = true)
	protected TcInfPedidoCancelamento infPedidoCancelamento;

	public void setInfPedidoCancelamento(TcInfPedidoCancelamento value) {
		this.infPedidoCancelamento = value;
	}
}
