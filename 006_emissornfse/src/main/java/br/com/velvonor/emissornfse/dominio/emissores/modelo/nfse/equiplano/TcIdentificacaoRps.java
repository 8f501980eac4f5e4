/*
 * Names one RPS by its number and issuer number, in that order, for EsConsultarNfsePorRpsEnvio.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Identificação de um RPS: número e número do emissor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcIdentificacaoRps", propOrder = { "nrRps", "nrEmissorRps" })
public class TcIdentificacaoRps {

	// BigInteger keeps only the numeric value with no upper bound, so new BigInteger("007") is
	// written as 7.
	@XmlElement(required = true)
	protected BigInteger nrRps;
	@XmlElement(required = true)
	protected BigInteger nrEmissorRps;

	public void setNrRps(BigInteger value) {
		this.nrRps = value;
	}

	public void setNrEmissorRps(BigInteger value) {
		this.nrEmissorRps = value;
	}
}
