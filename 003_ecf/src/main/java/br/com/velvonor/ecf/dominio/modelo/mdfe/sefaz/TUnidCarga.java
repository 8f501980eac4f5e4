/*
 * JAXB binding for a cargo unit: its type, identifier, a list of seals and an apportioned
 * quantity, written in that order.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TUnidCarga", propOrder = {"tpUnidCarga", "idUnidCarga", "lacUnidCarga", "qtdRat"})
public class TUnidCarga {

	@XmlElement(name = "tpUnidCarga")
	protected String tpUnidCarga;

	@XmlElement(name = "idUnidCarga")
	protected String idUnidCarga;

	// Each lacUnidCarga element maps to one entry; there is no setter, so seals are added through
	// getLacUnidCarga.
	@XmlElement(name = "lacUnidCarga")
	protected List<LacUnidCarga> lacUnidCarga;

	@XmlElement(name = "qtdRat")
	protected String qtdRat;

	public void setTpUnidCarga(String value) {
		this.tpUnidCarga = value;
	}

	public void setIdUnidCarga(String value) {
		this.idUnidCarga = value;
	}

	// Creates the list on the first call and returns the same live list afterwards, so entries
	// added through it are marshalled.
	public List<LacUnidCarga> getLacUnidCarga() {
		if (lacUnidCarga == null) {
			lacUnidCarga = new ArrayList<LacUnidCarga>();
		}
		return lacUnidCarga;
	}

	public void setQtdRat(String value) {
		this.qtdRat = value;
	}

	// Anonymous seal type wrapping one nLacre string.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"nLacre"})
	public static class LacUnidCarga {

		@XmlElement(name = "nLacre")
		protected String nLacre;

		public void setNLacre(String value) {
			this.nLacre = value;
		}

	}

}
