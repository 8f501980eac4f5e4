/*
 * Models an event as the JAXB root element eventoMDFe holding one infEvento group with a versao
 * attribute. InfEvento writes its eight children in a fixed order ending with detEvento and
 * carries Id as an attribute. DetEvento has one slot per event kind plus a versaoEvento attribute.
 * All scalar values are strings set by callers, so dates, sequence numbers and codes must already
 * be formatted when the setters run.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Evento do MDF-e (cancelamento, encerramento, inclusão de condutor).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEvento", propOrder = {"infEvento"})
@XmlRootElement(name = "eventoMDFe")
public class TEvento {

	@XmlElement(name = "infEvento")
	protected InfEvento infEvento;

	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	public InfEvento getInfEvento() {
		return infEvento;
	}

	public void setInfEvento(InfEvento value) {
		this.infEvento = value;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}

	// Anonymous XML type (name = "") with no root element of its own; it is only ever written as
	// the content of infEvento.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"cOrgao", "tpAmb", "cNPJ", "chMDFe", "dhEvento", "tpEvento", "nSeqEvento", "detEvento"})
	public static class InfEvento {

		@XmlElement(name = "cOrgao")
		protected String cOrgao;

		@XmlElement(name = "tpAmb")
		protected String tpAmb;

		@XmlElement(name = "CNPJ")
		protected String cNPJ;

		@XmlElement(name = "chMDFe")
		protected String chMDFe;

		// dhEvento is written verbatim, so the caller supplies the complete date-time text.
		@XmlElement(name = "dhEvento")
		protected String dhEvento;

		@XmlElement(name = "tpEvento")
		protected String tpEvento;

		@XmlElement(name = "nSeqEvento")
		protected String nSeqEvento;

		@XmlElement(name = "detEvento")
		protected DetEvento detEvento;

		// The attribute is spelled Id with a capital I, unlike the field id; attributes are not
		// listed in propOrder.
		@XmlAttribute(name = "Id", required = true)
		protected String id;

		public void setCOrgao(String value) {
			this.cOrgao = value;
		}

		public String getTpAmb() {
			return tpAmb;
		}

		public void setTpAmb(String value) {
			this.tpAmb = value;
		}

		public String getCNPJ() {
			return cNPJ;
		}

		public void setCNPJ(String value) {
			this.cNPJ = value;
		}

		public String getChMDFe() {
			return chMDFe;
		}

		public void setChMDFe(String value) {
			this.chMDFe = value;
		}

		public void setDhEvento(String value) {
			this.dhEvento = value;
		}

		public void setTpEvento(String value) {
			this.tpEvento = value;
		}

		public String getNSeqEvento() {
			return nSeqEvento;
		}

		public void setNSeqEvento(String value) {
			this.nSeqEvento = value;
		}

		public DetEvento getDetEvento() {
			return detEvento;
		}

		public void setDetEvento(DetEvento value) {
			this.detEvento = value;
		}

		public String getId() {
			return id;
		}

		public void setId(String value) {
			this.id = value;
		}

		/**
		 * Só um dos detalhes é preenchido, conforme o tipo do evento.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"evCancMDFe", "evEncMDFe", "evIncCondutorMDFe"})
		public static class DetEvento {

			// Each slot is emitted only when non-null, so setting exactly one gives a single child
			// under detEvento; the setters just store their value, and if several were set they
			// would appear in propOrder sequence.
			@XmlElement(name = "evCancMDFe")
			protected EvCancMDFe evCancMDFe;

			@XmlElement(name = "evEncMDFe")
			protected EvEncMDFe evEncMDFe;

			@XmlElement(name = "evIncCondutorMDFe")
			protected EvIncCondutorMDFe evIncCondutorMDFe;

			// versaoEvento is an attribute of detEvento, separate from the versao attribute on
			// eventoMDFe itself.
			@XmlAttribute(name = "versaoEvento", required = true)
			protected String versaoEvento;

			public EvCancMDFe getEvCancMDFe() {
				return evCancMDFe;
			}

			public void setEvCancMDFe(EvCancMDFe value) {
				this.evCancMDFe = value;
			}

			public EvEncMDFe getEvEncMDFe() {
				return evEncMDFe;
			}

			public void setEvEncMDFe(EvEncMDFe value) {
				this.evEncMDFe = value;
			}

			public EvIncCondutorMDFe getEvIncCondutorMDFe() {
				return evIncCondutorMDFe;
			}

			public void setEvIncCondutorMDFe(EvIncCondutorMDFe value) {
				this.evIncCondutorMDFe = value;
			}

			public void setVersaoEvento(String value) {
				this.versaoEvento = value;
			}

		}

	}

}
