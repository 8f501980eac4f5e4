/*
 * Holds the technical-contact group as six optional text elements, written in propOrder sequence
 * through JAXB field access. The class only stores values and performs no checks or derivation.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Technical responsible for the issuing software (infRespTec).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TInfRespTec", propOrder = {"cnpj", "xContato", "email", "fone", "idCSRT", "hashCSRT"})
public class TInfRespTec {

	// propOrder lists this field by its Java name cnpj while the element is CNPJ. The two must
	// stay in step when renaming, or building the JAXB context fails.
	@XmlElement(name = "CNPJ")
	protected String cnpj;
	@XmlElement(name = "xContato")
	protected String xContato;
	@XmlElement(name = "email")
	protected String email;
	@XmlElement(name = "fone")
	protected String fone;
	// idCSRT and hashCSRT are stored as supplied; nothing here computes hashCSRT from other
	// fields.
	@XmlElement(name = "idCSRT")
	protected String idCSRT;
	@XmlElement(name = "hashCSRT")
	protected String hashCSRT;

	public String getCNPJ() {
		return cnpj;
	}

	public void setCNPJ(String value) {
		this.cnpj = value;
	}

	public String getXContato() {
		return xContato;
	}

	public void setXContato(String value) {
		this.xContato = value;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String value) {
		this.email = value;
	}

	public String getFone() {
		return fone;
	}

	public void setFone(String value) {
		this.fone = value;
	}

	public String getIdCSRT() {
		return idCSRT;
	}

	public void setIdCSRT(String value) {
		this.idCSRT = value;
	}

	public String getHashCSRT() {
		return hashCSRT;
	}

	public void setHashCSRT(String value) {
		this.hashCSRT = value;
	}
}
