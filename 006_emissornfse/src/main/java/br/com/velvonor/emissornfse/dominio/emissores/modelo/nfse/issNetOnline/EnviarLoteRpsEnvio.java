/*
 * Root element of the batch submission request, carrying the lot as its one LoteRps child.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Envio de lote de RPS ao ISS Net.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "loteRps" })
@XmlRootElement(name = "EnviarLoteRpsEnvio", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_enviar_lote_rps_envio.xsd")
public class EnviarLoteRpsEnvio {

	@XmlElement(name = "LoteRps", required = true)
	protected TcLoteRps loteRps;

	// Stores the lot as given, without copying or checking it. If it is never set, the field stays
	// null and JAXB omits LoteRps from the output.
	public void setLoteRps(TcLoteRps value) {
		this.loteRps = value;
	}
}
