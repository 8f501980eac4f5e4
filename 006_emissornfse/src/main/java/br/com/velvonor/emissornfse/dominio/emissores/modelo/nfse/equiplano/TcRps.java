/*
 * Describes one RPS within a batch, nesting TcTomador, a ListaServicos of TcServico and
 * TcRetencoes; JAXB writes its thirteen elements in the propOrder sequence. Object fields left
 * null are omitted on output even where marked required, while the three int fields are always
 * written. Services are added through ListaServicos.getServico, as there is no setter for the list
 * itself.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * RPS do lote: identificação, tributação, tomador, serviços, valores e retenções.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcRps", propOrder = { "nrRps", "nrEmissorRps", "dtEmissaoRps", "stRps", "tpTributacao", "isIssRetido", "tomador", "listaServicos", "vlTotalRps", "vlLiquidoRps", "retencoes", "nrCidadeIbgeServico", "dsImpostos" })
public class TcRps {

	@XmlElement(required = true)
	protected BigInteger nrRps;
	@XmlElement(required = true)
	protected BigInteger nrEmissorRps;
	@XmlElement(required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar dtEmissaoRps;
	// These three codes are primitive ints, so each appears in the XML even when its setter was
	// never called, with value 0.
	protected int stRps;
	protected int tpTributacao;
	protected int isIssRetido;
	// Optional, unlike listaServicos; a null tomador leaves the element out.
	protected TcTomador tomador;
	@XmlElement(required = true)
	protected TcRps.ListaServicos listaServicos;
	@XmlElement(required = true)
	protected BigDecimal vlTotalRps;
	@XmlElement(required = true)
	protected BigDecimal vlLiquidoRps;
	// Optional; when null no retencoes element is written and none of the TcRetencoes values are
	// sent.
	protected TcRetencoes retencoes;
	protected BigInteger nrCidadeIbgeServico;
	protected String dsImpostos;

	public void setNrRps(BigInteger value) {
		this.nrRps = value;
	}

	public void setNrEmissorRps(BigInteger value) {
		this.nrEmissorRps = value;
	}

	public void setDtEmissaoRps(XMLGregorianCalendar value) {
		this.dtEmissaoRps = value;
	}

	public void setStRps(int value) {
		this.stRps = value;
	}

	public void setTpTributacao(int value) {
		this.tpTributacao = value;
	}

	public void setIsIssRetido(int value) {
		this.isIssRetido = value;
	}

	public void setTomador(TcTomador value) {
		this.tomador = value;
	}

	public void setListaServicos(TcRps.ListaServicos value) {
		this.listaServicos = value;
	}

	public void setVlTotalRps(BigDecimal value) {
		this.vlTotalRps = value;
	}

	public void setVlLiquidoRps(BigDecimal value) {
		this.vlLiquidoRps = value;
	}

	public void setRetencoes(TcRetencoes value) {
		this.retencoes = value;
	}

	public void setNrCidadeIbgeServico(BigInteger value) {
		this.nrCidadeIbgeServico = value;
	}

	public void setDsImpostos(String value) {
		this.dsImpostos = value;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "servico" })
	public static class ListaServicos {

		@XmlElement(required = true)
		protected List<TcServico> servico;

		// Creates the list on first call and returns the live list, so callers add services to it
		// directly; calling getServico() twice and adding one TcServico each time yields two
		// entries, marshalled as two servico elements in insertion order. If never called the
		// field stays null and no servico element is written.
		public List<TcServico> getServico() {
			if (servico == null) {
				servico = new ArrayList<TcServico>();
			}
			return this.servico;
		}
	}
}
