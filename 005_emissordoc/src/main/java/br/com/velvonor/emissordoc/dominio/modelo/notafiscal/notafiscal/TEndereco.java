/*
 * Maps an address group to XML through JAXB field access. Each annotated field becomes one child
 * element, and the children are written in the order given by propOrder. The getters and setters
 * only read and replace those fields. Nothing validates or formats the values: each string is
 * written exactly as given, and a null field is left out of the output, so a partly filled address
 * yields only the elements that were set.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal;

import br.com.velvonor.emissordoc.dominio.modelo.compartilhado.TUf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Address of the recipient.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEndereco", propOrder = {"xLgr", "nro", "xCpl", "xBairro", "cMun", "xMun", "uf", "cep", "cPais", "xPais", "fone"})
public class TEndereco {

	@XmlElement(name = "xLgr")
	protected String xLgr;
	@XmlElement(name = "nro")
	protected String nro;
	@XmlElement(name = "xCpl")
	protected String xCpl;
	@XmlElement(name = "xBairro")
	protected String xBairro;
	@XmlElement(name = "cMun")
	protected String cMun;
	@XmlElement(name = "xMun")
	protected String xMun;
	// uf is the one field not held as a String, so its text comes from how TUf is mapped. Its
	// propOrder entry uses the Java name uf while the element is UF. Renaming the field without
	// editing propOrder makes JAXB reject the class when its context is built.
	@XmlElement(name = "UF")
	protected TUf uf;
	@XmlElement(name = "CEP")
	protected String cep;
	@XmlElement(name = "cPais")
	protected String cPais;
	@XmlElement(name = "xPais")
	protected String xPais;
	// fone is last in propOrder, so when set it is always the final child, after xPais. Cleared or
	// never set, it is simply absent.
	@XmlElement(name = "fone")
	protected String fone;

	public String getXLgr() {
		return xLgr;
	}

	public void setXLgr(String value) {
		this.xLgr = value;
	}

	public String getNro() {
		return nro;
	}

	public void setNro(String value) {
		this.nro = value;
	}

	public String getXCpl() {
		return xCpl;
	}

	public void setXCpl(String value) {
		this.xCpl = value;
	}

	public String getXBairro() {
		return xBairro;
	}

	public void setXBairro(String value) {
		this.xBairro = value;
	}

	public String getCMun() {
		return cMun;
	}

	public void setCMun(String value) {
		this.cMun = value;
	}

	public String getXMun() {
		return xMun;
	}

	public void setXMun(String value) {
		this.xMun = value;
	}

	public TUf getUF() {
		return uf;
	}

	public void setUF(TUf value) {
		this.uf = value;
	}

	public String getCEP() {
		return cep;
	}

	public void setCEP(String value) {
		this.cep = value;
	}

	public String getCPais() {
		return cPais;
	}

	public void setCPais(String value) {
		this.cPais = value;
	}

	public String getXPais() {
		return xPais;
	}

	public void setXPais(String value) {
		this.xPais = value;
	}

	public String getFone() {
		return fone;
	}

	public void setFone(String value) {
		this.fone = value;
	}
}
