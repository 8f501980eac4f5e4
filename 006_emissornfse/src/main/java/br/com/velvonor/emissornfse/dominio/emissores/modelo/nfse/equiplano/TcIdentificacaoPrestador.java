/*
 * Identifies the provider inside EsConsultarNfsePorRpsEnvio and EsCancelarNfseEnvio, written as
 * idEntidade, cnpj and nrInscricaoMunicipal in that order. It differs from TcPrestador in element
 * names and order, so the two types are not interchangeable.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Identificação do prestador nas consultas e no cancelamento.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcIdentificacaoPrestador", propOrder = { "idEntidade", "cnpj", "nrInscricaoMunicipal" })
public class TcIdentificacaoPrestador {

	@XmlElement(required = true)
	protected BigInteger idEntidade;
	// Kept as text, so any leading zeros of the CNPJ survive marshalling.
	@XmlElement(required = true)
	protected String cnpj;
	@XmlElement(required = true)
	protected String nrInscricaoMunicipal;

	public void setIdEntidade(BigInteger value) {
		this.idEntidade = value;
	}

	public void setCnpj(String value) {
		this.cnpj = value;
	}

	public void setNrInscricaoMunicipal(String value) {
		this.nrInscricaoMunicipal = value;
	}
}
