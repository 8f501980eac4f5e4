/*
 * Request envelope that groups events under one idLote plus the versao attribute. JAXB writes
 * idLote first, then one evento element per list entry in list order.
 */
package br.com.velvonor.emissordoc.dominio.modelo.compartilhado.cartacorrecao;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Batch of events sent to the event service (envEvento).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEnvEvento", propOrder = {"idLote", "evento"})
@XmlRootElement(name = "envEvento")
public class TEnvEvento {

	@XmlElement(name = "idLote")
	protected String idLote;
	@XmlElement(name = "evento")
	protected List<TEvento> evento;
	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	public String getIdLote() {
		return idLote;
	}

	public void setIdLote(String value) {
		this.idLote = value;
	}

	// Lazily creates the list and returns it, so the result is never null; there is no setter, so
	// callers add events to the returned live list.
	public List<TEvento> getEvento() {
		if (evento == null) {
			evento = new ArrayList<>();
		}
		return evento;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}
}
