/*
 * JAXB binding for a transport unit, written in this order: type, identifier, its seals, the cargo
 * units it carries as nested TUnidCarga entries, and an apportioned quantity. Both lists are
 * filled through their lazily creating getters.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TUnidadeTransp", propOrder = {"tpUnidTransp", "idUnidTransp", "lacUnidTransp", "infUnidCarga", "qtdRat"})
public class TUnidadeTransp {

	@XmlElement(name = "tpUnidTransp")
	protected String tpUnidTransp;

	@XmlElement(name = "idUnidTransp")
	protected String idUnidTransp;

	@XmlElement(name = "lacUnidTransp")
	protected List<LacUnidTransp> lacUnidTransp;

	// Nests cargo units inside a transport unit; each TUnidCarga added here becomes one
	// infUnidCarga element.
	@XmlElement(name = "infUnidCarga")
	protected List<TUnidCarga> infUnidCarga;

	@XmlElement(name = "qtdRat")
	protected String qtdRat;

	public void setTpUnidTransp(String value) {
		this.tpUnidTransp = value;
	}

	public void setIdUnidTransp(String value) {
		this.idUnidTransp = value;
	}

	// Returns a live list created on first use, so seals are added by calling add on the result.
	public List<LacUnidTransp> getLacUnidTransp() {
		if (lacUnidTransp == null) {
			lacUnidTransp = new ArrayList<LacUnidTransp>();
		}
		return lacUnidTransp;
	}

	// Uses the same lazy creation as the seal list, so callers never receive null.
	public List<TUnidCarga> getInfUnidCarga() {
		if (infUnidCarga == null) {
			infUnidCarga = new ArrayList<TUnidCarga>();
		}
		return infUnidCarga;
	}

	public void setQtdRat(String value) {
		this.qtdRat = value;
	}

	// A separate class from TUnidCarga.LacUnidCarga, though it holds the same single nLacre
	// string.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"nLacre"})
	public static class LacUnidTransp {

		@XmlElement(name = "nLacre")
		protected String nLacre;

		public void setNLacre(String value) {
			this.nLacre = value;
		}

	}

}
