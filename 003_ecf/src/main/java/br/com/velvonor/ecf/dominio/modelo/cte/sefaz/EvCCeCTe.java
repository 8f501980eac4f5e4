/*
 * JAXB mapping of the evCCeCTe element, using field access so each annotated field becomes one
 * element, written in the order descEvento, the infCorrecao entries, then xCondUso. Callers fill
 * it through the setters and by appending InfCorrecao items to the live list returned by
 * getInfCorrecao.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.sefaz;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Detalhe do evento carta de correção.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"descEvento", "infCorrecao", "xCondUso"})
@XmlRootElement(name = "evCCeCTe")
public class EvCCeCTe {

	@XmlElement(name = "descEvento")
	protected String descEvento;

	@XmlElement(name = "infCorrecao")
	protected List<InfCorrecao> infCorrecao;

	@XmlElement(name = "xCondUso")
	protected String xCondUso;

	public void setDescEvento(String value) {
		this.descEvento = value;
	}

	// Creates the list on first call and returns the stored reference, so items added to the
	// result are marshalled, one infCorrecao element per item in list order.
	public List<InfCorrecao> getInfCorrecao() {
		if (infCorrecao == null) {
			infCorrecao = new ArrayList<InfCorrecao>();
		}
		return infCorrecao;
	}

	public void setXCondUso(String value) {
		this.xCondUso = value;
	}

	// One correction entry: group, field, new value and item number, written in that order
	// whatever order the setters ran in. Null fields are left out when marshalled, so
	// nroItemAlterado appears only after setNroItemAlterado is called with a value.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"grupoAlterado", "campoAlterado", "valorAlterado", "nroItemAlterado"})
	public static class InfCorrecao {

		@XmlElement(name = "grupoAlterado")
		protected String grupoAlterado;

		@XmlElement(name = "campoAlterado")
		protected String campoAlterado;

		@XmlElement(name = "valorAlterado")
		protected String valorAlterado;

		@XmlElement(name = "nroItemAlterado")
		protected String nroItemAlterado;

		public String getGrupoAlterado() {
			return grupoAlterado;
		}

		public void setGrupoAlterado(String value) {
			this.grupoAlterado = value;
		}

		public String getCampoAlterado() {
			return campoAlterado;
		}

		public void setCampoAlterado(String value) {
			this.campoAlterado = value;
		}

		public String getValorAlterado() {
			return valorAlterado;
		}

		public void setValorAlterado(String value) {
			this.valorAlterado = value;
		}

		public void setNroItemAlterado(String value) {
			this.nroItemAlterado = value;
		}

	}

}
