/*
 * Describes one signed event request. TEvento holds versao, the InfEvento and the Signature.
 * InfEvento carries the note key, author CNPJ or CPF, event time, type, sequence and a DetEvento
 * whose filled fields depend on the event type. The cancellation and manifestation details are
 * DetEvento subclasses that add no fields and are stored in the same detEvento field, so each
 * event has only one detail. JAXB omits null fields when writing, which is how one DetEvento class
 * serves every event type.
 */
package br.com.velvonor.emissordoc.dominio.modelo.compartilhado.cartacorrecao;

import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.assinatura.SignatureType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One event of a note (evento): cancellation, correction letter or recipient manifestation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEvento", propOrder = {"infEvento", "signature"})
@XmlRootElement(name = "evento")
public class TEvento {

	@XmlElement(name = "infEvento")
	protected InfEvento infEvento;
	// Placed in the XML Signature namespace, overriding the NF-e namespace that package-info gives
	// the rest of the package; when null, the element is omitted.
	@XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
	protected SignatureType signature;
	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	public InfEvento getInfEvento() {
		return infEvento;
	}

	public void setInfEvento(InfEvento value) {
		this.infEvento = value;
	}

	public SignatureType getSignature() {
		return signature;
	}

	public void setSignature(SignatureType value) {
		this.signature = value;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String value) {
		this.versao = value;
	}

	// Anonymous type whose element order is fixed by propOrder, with detEvento written last after
	// verEvento.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"cOrgao", "tpAmb", "cnpj", "cpf", "chNFe", "dhEvento", "tpEvento", "nSeqEvento", "verEvento", "detEvento"})
	public static class InfEvento {

		// cOrgao and tpAmb are plain strings; no format or range check is made here.
		@XmlElement(name = "cOrgao")
		protected String cOrgao;
		@XmlElement(name = "tpAmb")
		protected String tpAmb;
		// CNPJ and CPF are separate elements; if both are set both are written, because nothing
		// here enforces that only one is present.
		@XmlElement(name = "CNPJ")
		protected String cnpj;
		@XmlElement(name = "CPF")
		protected String cpf;
		@XmlElement(name = "chNFe")
		protected String chNFe;
		@XmlElement(name = "dhEvento")
		protected String dhEvento;
		@XmlElement(name = "tpEvento")
		protected String tpEvento;
		@XmlElement(name = "nSeqEvento")
		protected String nSeqEvento;
		@XmlElement(name = "verEvento")
		protected String verEvento;
		// Holds whichever detail was set last, since setDetEvento, setDetEventoCancelamento and
		// setDetEventoMde all write this one field.
		@XmlElement(name = "detEvento")
		protected DetEvento detEvento;
		@XmlAttribute(name = "Id", required = true)
		protected String id;

		public String getCOrgao() {
			return cOrgao;
		}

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
			return cnpj;
		}

		public void setCNPJ(String value) {
			this.cnpj = value;
		}

		public String getCPF() {
			return cpf;
		}

		public void setCPF(String value) {
			this.cpf = value;
		}

		public String getChNFe() {
			return chNFe;
		}

		public void setChNFe(String value) {
			this.chNFe = value;
		}

		public String getDhEvento() {
			return dhEvento;
		}

		public void setDhEvento(String value) {
			this.dhEvento = value;
		}

		public String getTpEvento() {
			return tpEvento;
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

		public String getVerEvento() {
			return verEvento;
		}

		public void setVerEvento(String value) {
			this.verEvento = value;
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
		 * Cancellation detail; same element as the others, detEvento.
		 */
		public void setDetEventoCancelamento(DetEventoCancelamento value) {
			// Replaces any detail set before; assigning a cancellation after a manifestation
			// leaves only the cancellation.
			this.detEvento = value;
		}

		/**
		 * Recipient manifestation detail; same element as the others, detEvento.
		 */
		public void setDetEventoMde(DetEventoMde value) {
			// Same overwrite as above: calling this after setDetEventoCancelamento drops the
			// cancellation detail.
			this.detEvento = value;
		}

		/**
		 * Detail of a cancellation (110111) or a cancellation by substitution (110112).
		 */
		public static class DetEventoCancelamento extends DetEvento {

			/**
			 * Lower-case-x variant of setXJust that writes the same inherited xJust field, so
			 * either name produces the same element.
			 */
			public void setxJust(String value) {
				setXJust(value);
			}
		}

		/**
		 * Detail of a recipient manifestation (2102xx).
		 */
		public static class DetEventoMde extends DetEvento {
		}

		/**
		 * Event detail; each event type fills its own fields (cancellation, correction letter, manifestation).
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"descEvento", "cOrgaoAutor", "tpAutor", "verAplic", "nProt", "xJust", "chNFeRef", "xCorrecao", "xCondUso"})
		public static class DetEvento {

			// Element order for every detail kind is fixed by propOrder, whichever fields an event
			// type fills. For example, a cancellation with descEvento, nProt and xJust set writes
			// them in that order and skips the null ones.
			@XmlElement(name = "descEvento")
			protected String descEvento;
			@XmlElement(name = "cOrgaoAutor")
			protected String cOrgaoAutor;
			@XmlElement(name = "tpAutor")
			protected String tpAutor;
			@XmlElement(name = "verAplic")
			protected String verAplic;
			@XmlElement(name = "nProt")
			protected String nProt;
			// The same field is read by getXJust whether it was written through setXJust or the
			// subclass setxJust.
			@XmlElement(name = "xJust")
			protected String xJust;
			@XmlElement(name = "chNFeRef")
			protected String chNFeRef;
			@XmlElement(name = "xCorrecao")
			protected String xCorrecao;
			@XmlElement(name = "xCondUso")
			protected String xCondUso;
			// An attribute on detEvento that is separate from the versao of TEvento itself, so
			// each must be set on its own object.
			@XmlAttribute(name = "versao", required = true)
			protected String versao;

			public String getDescEvento() {
				return descEvento;
			}

			public void setDescEvento(String value) {
				this.descEvento = value;
			}

			public String getCOrgaoAutor() {
				return cOrgaoAutor;
			}

			public void setCOrgaoAutor(String value) {
				this.cOrgaoAutor = value;
			}

			public String getTpAutor() {
				return tpAutor;
			}

			public void setTpAutor(String value) {
				this.tpAutor = value;
			}

			public String getVerAplic() {
				return verAplic;
			}

			public void setVerAplic(String value) {
				this.verAplic = value;
			}

			public String getNProt() {
				return nProt;
			}

			public void setNProt(String value) {
				this.nProt = value;
			}

			public String getXJust() {
				return xJust;
			}

			public void setXJust(String value) {
				this.xJust = value;
			}

			public String getChNFeRef() {
				return chNFeRef;
			}

			public void setChNFeRef(String value) {
				this.chNFeRef = value;
			}

			public String getXCorrecao() {
				return xCorrecao;
			}

			public void setXCorrecao(String value) {
				this.xCorrecao = value;
			}

			public String getXCondUso() {
				return xCondUso;
			}

			public void setXCondUso(String value) {
				this.xCondUso = value;
			}

			public String getVersao() {
				return versao;
			}

			public void setVersao(String value) {
				this.versao = value;
			}
		}
	}
}
