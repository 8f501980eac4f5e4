/*
 * Groups the withheld tax amounts and rates of an RPS, attached through TcRps.setRetencoes. Every
 * field is optional and a null one is left out of the XML, while propOrder fixes the output
 * sequence: all six amounts first, then the five rates.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Valores e alíquotas retidos de um RPS.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcRetencoes", propOrder = { "vlCofins", "vlCsll", "vlInss", "vlIrrf", "vlPis", "vlIss", "vlAliquotaCofins", "vlAliquotaCsll", "vlAliquotaInss", "vlAliquotaIrrf", "vlAliquotaPis" })
public class TcRetencoes {

	// Setter call order does not matter: setting vlAliquotaPis and then vlCofins still writes
	// vlCofins first and vlAliquotaPis last, with every unset field skipped in between.
	protected BigDecimal vlCofins;
	protected BigDecimal vlCsll;
	protected BigDecimal vlInss;
	protected BigDecimal vlIrrf;
	protected BigDecimal vlPis;
	protected BigDecimal vlIss;
	// Rates follow for five of the six amounts; vlIss has no rate field in this type.
	protected BigDecimal vlAliquotaCofins;
	protected BigDecimal vlAliquotaCsll;
	protected BigDecimal vlAliquotaInss;
	protected BigDecimal vlAliquotaIrrf;
	protected BigDecimal vlAliquotaPis;

	public void setVlCofins(BigDecimal value) {
		this.vlCofins = value;
	}

	public void setVlCsll(BigDecimal value) {
		this.vlCsll = value;
	}

	public void setVlInss(BigDecimal value) {
		this.vlInss = value;
	}

	public void setVlIrrf(BigDecimal value) {
		this.vlIrrf = value;
	}

	public void setVlPis(BigDecimal value) {
		this.vlPis = value;
	}

	public void setVlIss(BigDecimal value) {
		this.vlIss = value;
	}

	public void setVlAliquotaCofins(BigDecimal value) {
		this.vlAliquotaCofins = value;
	}

	public void setVlAliquotaCsll(BigDecimal value) {
		this.vlAliquotaCsll = value;
	}

	public void setVlAliquotaInss(BigDecimal value) {
		this.vlAliquotaInss = value;
	}

	public void setVlAliquotaIrrf(BigDecimal value) {
		this.vlAliquotaIrrf = value;
	}

	public void setVlAliquotaPis(BigDecimal value) {
		this.vlAliquotaPis = value;
	}
}
