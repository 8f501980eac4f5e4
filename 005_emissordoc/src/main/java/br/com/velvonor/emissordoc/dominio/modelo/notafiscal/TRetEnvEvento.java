/*
 * Maps the answer to an event batch: the idLote, batch-level environment, version, cOrgao, status
 * and reason, then one TretEvento per returned event. The batch cStat and each event's InfEvento
 * cStat are separate fields, so reading only the batch status skips each event's own result.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal;

import br.com.velvonor.emissordoc.dominio.modelo.compartilhado.TretEvento;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Answer to a batch of events (retEnvEvento).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetEnvEvento", propOrder = {"idLote", "tpAmb", "verAplic", "cOrgao", "cStat", "xMotivo", "retEvento"})
@XmlRootElement(name = "retEnvEvento")
public class TRetEnvEvento {

	// Kept as text; nothing here compares it with the idLote of the request.
	@XmlElement(name = "idLote")
	protected String idLote;
	@XmlElement(name = "tpAmb")
	protected String tpAmb;
	@XmlElement(name = "verAplic")
	protected String verAplic;
	@XmlElement(name = "cOrgao")
	protected String cOrgao;
	@XmlElement(name = "cStat")
	protected String cStat;
	@XmlElement(name = "xMotivo")
	protected String xMotivo;
	// Filled in document order. Nothing here pairs entries with the events that were sent, so
	// matching them by chNFe or by position is up to the caller.
	@XmlElement(name = "retEvento")
	protected List<TretEvento> retEvento;
	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	public String getIdLote() {
		return idLote;
	}

	public void setIdLote(String value) {
		this.idLote = value;
	}

	public String getTpAmb() {
		return tpAmb;
	}

	public void setTpAmb(String value) {
		this.tpAmb = value;
	}

	public String getVerAplic() {
		return verAplic;
	}

	public void setVerAplic(String value) {
		this.verAplic = value;
	}

	public String getCOrgao() {
		return cOrgao;
	}

	public void setCOrgao(String value) {
		this.cOrgao = value;
	}

	public String getCStat() {
		return cStat;
	}

	public void setCStat(String value) {
		this.cStat = value;
	}

	public String getXMotivo() {
		return xMotivo;
	}

	public void setXMotivo(String value) {
		this.xMotivo = value;
	}

	// Lazily created and never null, and empty when the answer has no retEvento; it is the live
	// list, and there is no setter.
	public List<TretEvento> getRetEvento() {
		if (retEvento == null) {
			retEvento = new ArrayList<>();
		}
		return retEvento;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}
}
