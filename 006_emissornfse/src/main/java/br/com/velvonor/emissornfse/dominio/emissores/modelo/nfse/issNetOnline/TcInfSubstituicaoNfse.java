package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Dados de substituição de uma NFS-e Pode haver substituição de uma NFS-e
 * apenas quando a mesma tiver um RPS substituto. As tags de identificação para
 * a nota substituta, deve ser o seguinte fragmento do XML.
 * <p:SubstituirNfseEnvio xmlns:i="http://www.w3.org/2001/XMLSchema-instance"
 * xmlns:p="" i:schemaLocation="url">
 * </p:SubstituirNfseEnvio>
 * 
 * <p>
 * Classe Java de tcInfSubstituicaoNfse complex type.
 * 
 * <p>
 * O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro
 * desta classe.
 * 
 * <pre>
 * &lt;complexType name="tcInfSubstituicaoNfse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="NfseSubstituidora" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger"/>
 *       &lt;/sequence>
 *       &lt;attribute ref="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_simples.xsd}id"/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcInfSubstituicaoNfse", propOrder = {})
public class TcInfSubstituicaoNfse {

	// Marked nonNegativeInteger, but a negative value is not refused here.
	@XmlElement(name = "NfseSubstituidora", required = true)
	@XmlSchemaType(name = "nonNegativeInteger")
	protected BigInteger nfseSubstituidora;
	// Unqualified id, unlike the tipos_simples-qualified attribute in TcInfPedidoCancelamento.
	@XmlAttribute(name = "id")
	protected String id;

	/**
	 * Obtém o valor da propriedade nfseSubstituidora.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getNfseSubstituidora() {
		// Null when never set or when the element was missing from the input.
		return nfseSubstituidora;
	}

	/**
	 * Define o valor da propriedade nfseSubstituidora.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setNfseSubstituidora(BigInteger value) {
		this.nfseSubstituidora = value;
	}

	/**
	 * Obtém o valor da propriedade id.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Define o valor da propriedade id.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

}
