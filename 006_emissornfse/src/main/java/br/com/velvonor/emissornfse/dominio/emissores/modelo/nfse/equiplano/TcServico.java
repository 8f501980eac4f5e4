/*
 * Describes one service line of an RPS, added to TcRps.ListaServicos; JAXB writes its eight
 * elements in the propOrder sequence, leaving out the optional subitem and deduction when null.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Serviço de um RPS: item e subitem da lista de serviços, valores e discriminação.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcServico", propOrder = { "nrServicoItem", "nrServicoSubItem", "vlServico", "vlAliquota", "deducao", "vlBaseCalculo", "vlIssServico", "dsDiscriminacaoServico" })
public class TcServico {

	@XmlElement(required = true)
	protected BigInteger nrServicoItem;
	// Optional; when null only nrServicoItem identifies the service.
	protected BigInteger nrServicoSubItem;
	@XmlElement(required = true)
	protected BigDecimal vlServico;
	@XmlElement(required = true)
	protected BigDecimal vlAliquota;
	// Optional TcDeducao, placed after vlAliquota and before vlBaseCalculo in the output; the base
	// and ISS amounts below are stored as given, and nothing here computes them from the
	// deduction.
	protected TcDeducao deducao;
	@XmlElement(required = true)
	protected BigDecimal vlBaseCalculo;
	@XmlElement(required = true)
	protected BigDecimal vlIssServico;
	// Required by the schema, but a null value is simply omitted when JAXB marshals.
	@XmlElement(required = true)
	protected String dsDiscriminacaoServico;

	public void setNrServicoItem(BigInteger value) {
		this.nrServicoItem = value;
	}

	public void setNrServicoSubItem(BigInteger value) {
		this.nrServicoSubItem = value;
	}

	public void setVlServico(BigDecimal value) {
		this.vlServico = value;
	}

	public void setVlAliquota(BigDecimal value) {
		this.vlAliquota = value;
	}

	public void setDeducao(TcDeducao value) {
		this.deducao = value;
	}

	public void setVlBaseCalculo(BigDecimal value) {
		this.vlBaseCalculo = value;
	}

	public void setVlIssServico(BigDecimal value) {
		this.vlIssServico = value;
	}

	public void setDsDiscriminacaoServico(String value) {
		this.dsDiscriminacaoServico = value;
	}
}
