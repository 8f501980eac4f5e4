package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura.SignatureType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pedido de cancelamento: as informações do pedido.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcPedidoCancelamento", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", propOrder = { "infPedidoCancelamento", "signature" })
public class TcPedidoCancelamento {

	// This is the only element with a setter. Since signature is never assigned, the marshalled
	// XML holds just InfPedidoCancelamento.
	@XmlElement(name = "InfPedidoCancelamento", required = true)
	protected TcInfPedidoCancelamento infPedidoCancelamento;
	// Assinatura XMLDSig opcional; o assinador grava a assinatura no texto do XML, não neste campo.
	@XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
	protected SignatureType signature;

	public void setInfPedidoCancelamento(TcInfPedidoCancelamento value) {
		this.infPedidoCancelamento = value;
	}
}
