/*
 * Maps the infCFe group of a CF-e cancellation to and from XML through JAXB. Its ide, emit, dest
 * and total children reuse the group types nested in EnvCFe, so a cancellation carries the same
 * structures as the sale it refers to. The chCanc key is written as an attribute of infCFe.
 * Element order comes from propOrder, not from the order of the fields.
 */
package br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v008;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Grupo infCFe do cancelamento (CFeCanc): a chave do CF-e cancelado e os grupos ide, emit, dest e total.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"ide", "emit", "dest", "total"})
@XmlRootElement(name = "infCFe")
public class InfCFeCanc {

	// With XmlAccessType.FIELD, JAXB reads and writes these fields directly and ignores the
	// getters and setters, so renaming an accessor does not change the XML.
	@XmlElement(name = "ide")
	protected EnvCFe.LoteCFe.CFe.InfCFe.Ide ide;

	@XmlElement(name = "emit")
	protected EnvCFe.LoteCFe.CFe.InfCFe.Emit emit;

	@XmlElement(name = "dest")
	protected EnvCFe.LoteCFe.CFe.InfCFe.Dest dest;

	@XmlElement(name = "total")
	protected EnvCFe.LoteCFe.CFe.InfCFe.Total total;

	// An attribute cannot appear in propOrder, which lists only child elements, so this field is
	// absent there.
	@XmlAttribute(name = "chCanc", required = true)
	protected String chCanc;

	public EnvCFe.LoteCFe.CFe.InfCFe.Ide getIde() {
		return ide;
	}

	public void setIde(EnvCFe.LoteCFe.CFe.InfCFe.Ide value) {
		this.ide = value;
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Emit getEmit() {
		return emit;
	}

	public void setEmit(EnvCFe.LoteCFe.CFe.InfCFe.Emit value) {
		this.emit = value;
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Dest getDest() {
		return dest;
	}

	public void setDest(EnvCFe.LoteCFe.CFe.InfCFe.Dest value) {
		this.dest = value;
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Total getTotal() {
		return total;
	}

	public void setTotal(EnvCFe.LoteCFe.CFe.InfCFe.Total value) {
		this.total = value;
	}

	public void setChCanc(String value) {
		this.chCanc = value;
	}

}
