/*
 * Describes the provider of an RPS batch, written in the order nrCnpj, nrInscricaoMunicipal,
 * isOptanteSimplesNacional, idEntidade. Unlike TcIdentificacaoPrestador it puts idEntidade last
 * and adds the Simples Nacional flag.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Prestador do lote de RPS: CNPJ, inscrição municipal, opção pelo Simples Nacional (1 sim, 2 não)
 * e código da entidade (município) no Equiplano.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcPrestador", propOrder = { "nrCnpj", "nrInscricaoMunicipal", "isOptanteSimplesNacional", "idEntidade" })
public class TcPrestador {

	@XmlElement(required = true)
	protected String nrCnpj;
	@XmlElement(required = true)
	protected String nrInscricaoMunicipal;
	// Primitive int, so it is always written; never calling setIsOptanteSimplesNacional leaves 0,
	// which is neither of the two codes in the class comment.
	protected int isOptanteSimplesNacional;
	@XmlElement(required = true)
	protected BigInteger idEntidade;

	public void setNrCnpj(String value) {
		this.nrCnpj = value;
	}

	public void setNrInscricaoMunicipal(String value) {
		this.nrInscricaoMunicipal = value;
	}

	public void setIsOptanteSimplesNacional(int value) {
		this.isOptanteSimplesNacional = value;
	}

	public void setIdEntidade(BigInteger value) {
		this.idEntidade = value;
	}
}
