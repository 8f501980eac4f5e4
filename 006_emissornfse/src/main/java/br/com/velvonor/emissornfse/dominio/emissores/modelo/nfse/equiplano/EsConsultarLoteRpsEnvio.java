package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConsultarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura.SignatureType;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java de anonymous complex type.
 * </p>
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "prestador", "nrLoteRps", "nrProtocolo", "signature" })
@XmlRootElement(name = "esConsultarLoteRpsEnvio", namespace = "http://www.equiplano.com.br/esnfs")
public class EsConsultarLoteRpsEnvio implements IConsultarLoteRpsEnvio {

	// Only prestador and signature are required. nrLoteRps and nrProtocolo are left out of the XML
	// when null.
	@XmlElement(required = true)
	protected TcIdentificacaoPrestador prestador;
	protected BigInteger nrLoteRps;
	protected BigInteger nrProtocolo;

	// This Signature has no namespace attribute, so its namespace follows the package defaults,
	// unlike the Signature in EnviarLoteRpsEnvio.
	@XmlElement(name = "Signature", required = true)
	protected SignatureType signature;

	// Kept out of the XML. Returned through the interface, so callers see only what was set here.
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
	 * Gets the value of the nrLoteRps property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getNrLoteRps() {
		return nrLoteRps;
	}

	/**
	 * Sets the value of the nrLoteRps property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setNrLoteRps(BigInteger value) {
		this.nrLoteRps = value;
	}

	/**
	 * Gets the value of the nrProtocolo property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getNrProtocolo() {
		return nrProtocolo;
	}

	/**
	 * Sets the value of the nrProtocolo property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setNrProtocolo(BigInteger value) {
		this.nrProtocolo = value;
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

	// Returns null until setConteudoXml is called.
	@Override
	public String getConteudoXml() {
		return this.conteudoXml;
	}

	public void setConteudoXml(String conteudoXml) {
		this.conteudoXml = conteudoXml;
	}
}
