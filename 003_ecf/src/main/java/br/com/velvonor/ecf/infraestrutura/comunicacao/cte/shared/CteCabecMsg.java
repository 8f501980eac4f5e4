/*
 * Binds the cteCabecMsg XML element through JAXB field access, writing cUF before versaoDados and
 * keeping in a map any attribute that has no mapped field, so attributes read in are written back
 * out.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cteCabecMsg", propOrder = { "cuf", "versaoDados" })
@XmlRootElement(name = "cteCabecMsg")
public class CteCabecMsg {

	@XmlElement(name = "cUF")
	protected String cuf;
	protected String versaoDados;

	// Created eagerly and returned as the same instance by getOtherAttributes, so it is never null
	// and callers add or remove attributes by changing the returned map.
	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	public String getCUF() {
		return cuf;
	}

	public void setCUF(String value) {
		this.cuf = value;
	}

	public String getVersaoDados() {
		return versaoDados;
	}

	public void setVersaoDados(String value) {
		this.versaoDados = value;
	}

	public Map<QName, String> getOtherAttributes() {
		return otherAttributes;
	}

}
