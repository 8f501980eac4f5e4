/*
 * Describes the service taker of an RPS, attached through TcRps.setTomador, with its TcDocumento
 * first and the address and contact data after it. Only documento and nmTomador are required; JAXB
 * writes the fourteen elements in the propOrder sequence and leaves out any null one.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Tomador do serviço de um RPS, com documento e endereço.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcTomador", propOrder = { "documento", "nmTomador", "dsEmail", "nrInscricaoEstadual", "nrInscricaoMunicipal", "dsEndereco", "nrEndereco", "dsComplemento", "nmBairro", "nrCidadeIbge", "nmUf", "nmPais", "nrCep", "nrTelefone" })
public class TcTomador {

	@XmlElement(required = true)
	protected TcDocumento documento;
	@XmlElement(required = true)
	protected String nmTomador;
	// Contact and registration data, all optional text; an empty string still writes an empty
	// element, while null omits it.
	protected String dsEmail;
	protected String nrInscricaoEstadual;
	protected String nrInscricaoMunicipal;
	protected String dsEndereco;
	protected String nrEndereco;
	protected String dsComplemento;
	protected String nmBairro;
	// The only numeric address field; a BigInteger keeps no leading zeros, unlike the String
	// fields around it.
	protected BigInteger nrCidadeIbge;
	protected String nmUf;
	protected String nmPais;
	// CEP and phone are strings, so leading zeros and any punctuation pass through unchanged.
	protected String nrCep;
	protected String nrTelefone;

	public void setDocumento(TcDocumento value) {
		this.documento = value;
	}

	public void setNmTomador(String value) {
		this.nmTomador = value;
	}

	public void setDsEmail(String value) {
		this.dsEmail = value;
	}

	public void setNrInscricaoEstadual(String value) {
		this.nrInscricaoEstadual = value;
	}

	public void setNrInscricaoMunicipal(String value) {
		this.nrInscricaoMunicipal = value;
	}

	public void setDsEndereco(String value) {
		this.dsEndereco = value;
	}

	public void setNrEndereco(String value) {
		this.nrEndereco = value;
	}

	public void setDsComplemento(String value) {
		this.dsComplemento = value;
	}

	public void setNmBairro(String value) {
		this.nmBairro = value;
	}

	public void setNrCidadeIbge(BigInteger value) {
		this.nrCidadeIbge = value;
	}

	public void setNmUf(String value) {
		this.nmUf = value;
	}

	public void setNmPais(String value) {
		this.nmPais = value;
	}

	public void setNrCep(String value) {
		this.nrCep = value;
	}

	public void setNrTelefone(String value) {
		this.nrTelefone = value;
	}
}
