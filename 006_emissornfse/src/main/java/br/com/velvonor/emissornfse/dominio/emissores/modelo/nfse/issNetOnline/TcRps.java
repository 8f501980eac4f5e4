package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * RPS do lote: as informações do RPS.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcRps", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", propOrder = { "infRps" })
public class TcRps {

	@XmlElement(name = "InfRps", required = true)
	protected TcInfRps infRps;

	public void setInfRps(TcInfRps value) {
		this.infRps = value;
	}
}
