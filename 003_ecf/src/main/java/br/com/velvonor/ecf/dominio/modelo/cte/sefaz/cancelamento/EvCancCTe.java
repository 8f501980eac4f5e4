/*
 * Cancellation event detail marshalled as evCancCTe, with descEvento, nProt and xJust in that
 * order in the package's qualified namespace. It is the payload that
 * TEventoCancelamento.InfEvento.DetEvento carries; only nProt has a getter, but field access lets
 * JAXB write all three.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.sefaz.cancelamento;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Detalhe do evento de cancelamento.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"descEvento", "nProt", "xJust"})
@XmlRootElement(name = "evCancCTe")
public class EvCancCTe {

	@XmlElement(name = "descEvento")
	protected String descEvento;

	@XmlElement(name = "nProt")
	protected String nProt;

	@XmlElement(name = "xJust")
	protected String xJust;

	public void setDescEvento(String value) {
		this.descEvento = value;
	}

	public String getNProt() {
		return nProt;
	}

	public void setNProt(String value) {
		this.nProt = value;
	}

	public void setXJust(String value) {
		this.xJust = value;
	}

}
