package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura.SignatureType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of the batch sending request in the Equiplano namespace. The lot comes before the
 * signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "enviarLoteRpsEnvio", propOrder = { "lote", "signature" })
@XmlRootElement(name = "enviarLoteRpsEnvio", namespace = "http://www.equiplano.com.br/esnfs")
public class EnviarLoteRpsEnvio {
	@XmlElement(required = true)
	protected EnviarLoteRpsEnvio.Lote lote;

	// The Signature element is bound to the XML Schema instance namespace, not the root namespace,
	// so the marshalled element takes that namespace.
	@XmlElement(name = "Signature", namespace = "http://www.w3.org/2001/XMLSchema-instance", required = true)
	protected SignatureType signature;
	// Kept out of the marshalled XML, since it only holds the text of the request.
	@XmlTransient
	private String conteudoXml;

	public EnviarLoteRpsEnvio.Lote getLote() {
		return lote;
	}

	public void setLote(EnviarLoteRpsEnvio.Lote value) {
		this.lote = value;
	}

	public SignatureType getSignature() {
		return signature;
	}

	public void setSignature(SignatureType value) {
		this.signature = value;
	}

	// All five children are required and are written in propOrder sequence. qtRps is set
	// separately and is not derived from the size of listaRps.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(propOrder = { "nrLote", "qtRps", "nrVersaoXml", "prestador", "listaRps" })
	public static class Lote {

		@XmlElement(required = true)
		protected BigInteger nrLote;
		@XmlElement(required = true)
		protected BigInteger qtRps;
		@XmlElement(required = true)
		protected BigInteger nrVersaoXml;
		@XmlElement(required = true)
		protected TcPrestador prestador;
		// A null listaRps is left out when marshalling even though it is required, so the result
		// may fail schema validation.
		@XmlElement(required = true)
		protected EnviarLoteRpsEnvio.Lote.ListaRps listaRps;

		public BigInteger getNrLote() {
			return nrLote;
		}

		public void setNrLote(BigInteger value) {
			this.nrLote = value;
		}

		public BigInteger getQtRps() {
			return qtRps;
		}

		public void setQtRps(BigInteger value) {
			this.qtRps = value;
		}

		public BigInteger getNrVersaoXml() {
			return nrVersaoXml;
		}

		public void setNrVersaoXml(BigInteger value) {
			this.nrVersaoXml = value;
		}

		public TcPrestador getPrestador() {
			return prestador;
		}

		public void setPrestador(TcPrestador value) {
			this.prestador = value;
		}

		public EnviarLoteRpsEnvio.Lote.ListaRps getListaRps() {
			return listaRps;
		}

		public void setListaRps(EnviarLoteRpsEnvio.Lote.ListaRps value) {
			this.listaRps = value;
		}

		/**
		 * <p>
		 * Classe Java de anonymous complex type.
		 * </p>
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "rps" })
		public static class ListaRps {

			@XmlElement(required = true)
			protected List<TcRps> rps;

			/**
			 * Gets the value of the rps property.
			 * 
			 * <p>
			 * This accessor method returns a reference to the live list, not a
			 * snapshot. Therefore any modification you make to the returned
			 * list will be present inside the JAXB object. This is why there is
			 * not a <CODE>set</CODE> method for the rps property.
			 * </p>
			 * <p>
			 * For example, to add a new item, do as follows:
			 * 
			 * <pre>
			 * getRps().add(newItem);
			 * </pre>
			 * 
			 * </p>
			 * <p>
			 * Objects of the following type(s) are allowed in the list
			 * {@link TcRps }
			 * 
			 * 
			 */
			public List<TcRps> getRps() {
				// Created lazily, so this getter never returns null. An object that has never been
				// read marshals with no rps elements.
				if (rps == null) {
					rps = new ArrayList<TcRps>();
				}
				return this.rps;
			}

		}

	}

	public String getConteudoXml() {
		return conteudoXml;
	}

	public void setConteudoXml(String conteudoXml) {
		this.conteudoXml = conteudoXml;
	}

}
