/*
 * Builds the query for an NFS-e by its RPS, marshalled by JAXB as the root element
 * esConsultarNfsePorRpsEnvio with prestador, rps and Signature in that order. The prestador and
 * rps parts come from TcIdentificacaoPrestador and TcIdentificacaoRps, and JAXB reads all mapped
 * fields directly. The signed text sits in the unmapped conteudoXml and reaches callers through
 * IConsultarNfsePorRpsEnvio.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarNfsePorRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura.SignatureType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Consulta de NFS-e por RPS; o texto assinado fica em conteudoXml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "prestador", "rps", "signature" })
@XmlRootElement(name = "esConsultarNfsePorRpsEnvio", namespace = "http://www.equiplano.com.br/esnfs")
public class EsConsultarNfsePorRpsEnvio implements IConsultarNfsePorRpsEnvio {

	@XmlElement(required = true)
	protected TcIdentificacaoPrestador prestador;
	@XmlElement(required = true)
	protected TcIdentificacaoRps rps;
	@XmlElement(name = "Signature", required = true)
	protected SignatureType signature;
	@XmlTransient
	private String conteudoXml;

	public void setPrestador(TcIdentificacaoPrestador value) {
		this.prestador = value;
	}

	public void setRps(TcIdentificacaoRps value) {
		this.rps = value;
	}

	// Returns null until setConteudoXml has stored the text; nothing here derives it from the
	// mapped fields.
	@Override
	public String getConteudoXml() {
		return this.conteudoXml;
	}

	public void setConteudoXml(String conteudoXml) {
		this.conteudoXml = conteudoXml;
	}
}
