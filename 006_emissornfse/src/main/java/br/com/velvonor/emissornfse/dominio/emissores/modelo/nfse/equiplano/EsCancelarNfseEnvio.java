/*
 * Builds the cancellation request that JAXB marshals as the root element esCancelarNfseEnvio,
 * writing prestador, nrNfse, dsMotivoCancelamento and Signature in that fixed order. With field
 * access JAXB reads the protected fields directly, so the setters only serve callers filling the
 * object. The signed XML text is kept beside the request in conteudoXml, which is not marshalled,
 * and is handed out through the ICancelarNfseEnvio interface.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.ICancelarNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura.SignatureType;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Pedido de cancelamento de uma NFS-e; o texto assinado fica em conteudoXml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "prestador", "nrNfse", "dsMotivoCancelamento", "signature" })
@XmlRootElement(name = "esCancelarNfseEnvio", namespace = "http://www.equiplano.com.br/esnfs")
public class EsCancelarNfseEnvio implements ICancelarNfseEnvio {

	@XmlElement(required = true)
	protected TcIdentificacaoPrestador prestador;
	@XmlElement(required = true)
	protected BigInteger nrNfse;
	@XmlElement(required = true)
	protected String dsMotivoCancelamento;
	@XmlElement(name = "Signature", required = true)
	protected SignatureType signature;
	// Transient, so the stored text never appears as an element of the marshalled request; it
	// stays null until setConteudoXml is called.
	@XmlTransient
	private String conteudoXml;

	public void setPrestador(TcIdentificacaoPrestador value) {
		this.prestador = value;
	}

	public void setNrNfse(BigInteger value) {
		this.nrNfse = value;
	}

	public void setDsMotivoCancelamento(String value) {
		this.dsMotivoCancelamento = value;
	}

	@Override
	public String getConteudoXml() {
		return this.conteudoXml;
	}

	public void setConteudoXml(String conteudoXml) {
		this.conteudoXml = conteudoXml;
	}
}
