/*
 * JAXB field-access mapping of a vehicle to its plate, state and RNTC child elements, written in
 * the order that propOrder lists them.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal;

import br.com.velvonor.emissordoc.dominio.modelo.compartilhado.TUf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Vehicle of the transport.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TVeiculo", propOrder = {"placa", "uf", "rntc"})
public class TVeiculo {

	@XmlElement(name = "placa")
	protected String placa;
	// Access is by field, so the XML name UF comes from this annotation, and the getUF/setUF
	// method names play no part in binding.
	@XmlElement(name = "UF")
	protected TUf uf;
	@XmlElement(name = "RNTC")
	protected String rntc;

	public String getPlaca() {
		return placa;
	}

	public void setPlaca(String value) {
		this.placa = value;
	}

	public TUf getUF() {
		return uf;
	}

	public void setUF(TUf value) {
		this.uf = value;
	}

	public String getRNTC() {
		return rntc;
	}

	public void setRNTC(String value) {
		this.rntc = value;
	}
}
