/*
 * JAXB binding for a technical contact block holding a CNPJ, a contact name, an email and a phone,
 * all kept as plain strings and written in propOrder sequence.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRespTec", propOrder = {"cNPJ", "xContato", "email", "fone"})
public class TRespTec {

	// propOrder refers to this field as cNPJ while the element name is CNPJ, so both must change
	// together if the field is renamed.
	@XmlElement(name = "CNPJ")
	protected String cNPJ;

	@XmlElement(name = "xContato")
	protected String xContato;

	@XmlElement(name = "email")
	protected String email;

	@XmlElement(name = "fone")
	protected String fone;

	public String getCNPJ() {
		return cNPJ;
	}

	public void setCNPJ(String value) {
		this.cNPJ = value;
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

}
