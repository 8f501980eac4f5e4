package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura.SignatureType;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Classe Java de anonymous complex type.
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "prestador", "nrNfse", "periodoEmissao", "signature" })
@XmlRootElement(name = "esConsultarNfseEnvio", namespace = "http://www.equiplano.com.br/esnfs")
public class EsConsultarNfseEnvio implements IConsultarNfseEnvio {

	// The query is by prestador, plus an optional NFS-e number and an optional issue period. A
	// null number or period is left out of the XML.
	@XmlElement(required = true)
	protected TcIdentificacaoPrestador prestador;
	protected BigInteger nrNfse;
	// When this is present, its two dates are required by the nested type.
	protected EsConsultarNfseEnvio.PeriodoEmissao periodoEmissao;
	@XmlElement(name = "Signature", required = true)
	protected SignatureType signature;
	// Not marshalled. It holds the XML text for the interface getter.
	@XmlTransient
	private String conteudoXml;

	/**
	 * Gets the value of the prestador property.
	 * 
	 * @return possible object is {@link TcIdentificacaoPrestador }
	 * 
	 */
	public TcIdentificacaoPrestador getPrestador() {
		return prestador;
	}

	/**
	 * Sets the value of the prestador property.
	 * 
	 * @param value allowed object is {@link TcIdentificacaoPrestador }
	 * 
	 */
	public void setPrestador(TcIdentificacaoPrestador value) {
		this.prestador = value;
	}

	/**
	 * Gets the value of the nrNfse property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getNrNfse() {
		return nrNfse;
	}

	/**
	 * Sets the value of the nrNfse property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setNrNfse(BigInteger value) {
		this.nrNfse = value;
	}

	/**
	 * Gets the value of the periodoEmissao property.
	 * 
	 * @return possible object is
	 *         {@link EsConsultarNfseEnvio.PeriodoEmissao }
	 * 
	 */
	public EsConsultarNfseEnvio.PeriodoEmissao getPeriodoEmissao() {
		return periodoEmissao;
	}

	/**
	 * Sets the value of the periodoEmissao property.
	 * 
	 * @param value allowed object is
	 *              {@link EsConsultarNfseEnvio.PeriodoEmissao }
	 * 
	 */
	public void setPeriodoEmissao(EsConsultarNfseEnvio.PeriodoEmissao value) {
		this.periodoEmissao = value;
	}

	/**
	 * Gets the value of the signature property.
	 * 
	 * @return possible object is {@link SignatureType }
	 * 
	 */
	public SignatureType getSignature() {
		return signature;
	}

	/**
	 * Sets the value of the signature property.
	 * 
	 * @param value allowed object is {@link SignatureType }
	 * 
	 */
	public void setSignature(SignatureType value) {
		this.signature = value;
	}

	// Returns null unless setConteudoXml was called first.
	@Override
	public String getConteudoXml() {
		return this.conteudoXml;
	}

	public void setConteudoXml(String conteudoXml) {
		this.conteudoXml = conteudoXml;
	}

	/**
	 * <p>
	 * Classe Java de anonymous complex type.
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "dtInicial", "dtFinal", "tomador" })
	public static class PeriodoEmissao {

		// Both dates are bound as xs:dateTime, so the calendar value needs date and time fields
		// set to format as the schema expects. Nothing here checks that dtInicial is before
		// dtFinal.
		@XmlElement(required = true)
		@XmlSchemaType(name = "dateTime")
		protected XMLGregorianCalendar dtInicial;
		@XmlElement(required = true)
		@XmlSchemaType(name = "dateTime")
		protected XMLGregorianCalendar dtFinal;
		// Optional. It narrows the period search to one tomador and is left out when null.
		protected TcIdentificacaoTomador tomador;

		/**
		 * Gets the value of the dtInicial property.
		 * 
		 * @return possible object is {@link XMLGregorianCalendar }
		 * 
		 */
		public XMLGregorianCalendar getDtInicial() {
			return dtInicial;
		}

		/**
		 * Sets the value of the dtInicial property.
		 * 
		 * @param value allowed object is {@link XMLGregorianCalendar }
		 * 
		 */
		public void setDtInicial(XMLGregorianCalendar value) {
			this.dtInicial = value;
		}

		/**
		 * Gets the value of the dtFinal property.
		 * 
		 * @return possible object is {@link XMLGregorianCalendar }
		 * 
		 */
		public XMLGregorianCalendar getDtFinal() {
			return dtFinal;
		}

		/**
		 * Sets the value of the dtFinal property.
		 * 
		 * @param value allowed object is {@link XMLGregorianCalendar }
		 * 
		 */
		public void setDtFinal(XMLGregorianCalendar value) {
			this.dtFinal = value;
		}

		/**
		 * Gets the value of the tomador property.
		 * 
		 * @return possible object is {@link TcIdentificacaoTomador }
		 * 
		 */
		public TcIdentificacaoTomador getTomador() {
			return tomador;
		}

		/**
		 * Sets the value of the tomador property.
		 * 
		 * @param value allowed object is {@link TcIdentificacaoTomador }
		 * 
		 */
		public void setTomador(TcIdentificacaoTomador value) {
			this.tomador = value;
		}

	}

}
