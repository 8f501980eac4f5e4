/*
 * JAXB-bound body of the driver-inclusion event, holding a description and one nested driver with
 * a name and a CPF.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EvIncCondutorMDFe", propOrder = {"descEvento", "condutor"})
public class EvIncCondutorMDFe {

	@XmlElement(name = "descEvento")
	protected String descEvento;

	@XmlElement(name = "condutor")
	protected Condutor condutor;

	public void setDescEvento(String value) {
		this.descEvento = value;
	}

	public Condutor getCondutor() {
		return condutor;
	}

	public void setCondutor(Condutor value) {
		this.condutor = value;
	}

	// The empty type name makes this an anonymous XML type, mapped inline inside the condutor
	// element rather than as a named schema type.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"xNome", "cPF"})
	public static class Condutor {

		@XmlElement(name = "xNome")
		protected String xNome;

		// The element name is upper-case CPF while the field is cPF; the name attribute decides
		// what appears in the XML.
		@XmlElement(name = "CPF")
		protected String cPF;

		public String getXNome() {
			return xNome;
		}

		public void setXNome(String value) {
			this.xNome = value;
		}

		public String getCPF() {
			return cPF;
		}

		public void setCPF(String value) {
			this.cPF = value;
		}

	}

}
