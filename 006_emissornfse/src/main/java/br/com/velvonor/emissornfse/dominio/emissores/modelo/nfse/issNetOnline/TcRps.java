package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura.SignatureType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * RPS do lote: as informações do RPS.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcRps", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", propOrder = { "infRps", "signature" })
public class TcRps {

	// This is the only element with a setter. Since signature is never assigned, the marshalled
	// XML holds just InfRps.
	@XmlElement(name = "InfRps", required = true)
	protected TcInfRps infRps;
	// Assinatura XMLDSig opcional; o assinador grava a assinatura no texto do XML, não neste campo.
	@XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
	protected SignatureType signature;

	public void setInfRps(TcInfRps value) {
		this.infRps = value;
	}
}
