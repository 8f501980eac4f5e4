/*
 * Holds one deduction that TcServico places between its rate and its calculation base; JAXB writes
 * vlDeducao before dsJustificativaDeducao.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Dedução de um serviço: valor e justificativa.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcDeducao", propOrder = { "vlDeducao", "dsJustificativaDeducao" })
public class TcDeducao {

	// BigDecimal keeps the scale it was given, so an amount set as 10.50 is written as 10.50
	// rather than 10.5.
	@XmlElement(required = true)
	protected BigDecimal vlDeducao;
	@XmlElement(required = true)
	protected String dsJustificativaDeducao;

	public void setVlDeducao(BigDecimal value) {
		this.vlDeducao = value;
	}

	public void setDsJustificativaDeducao(String value) {
		this.dsJustificativaDeducao = value;
	}
}
