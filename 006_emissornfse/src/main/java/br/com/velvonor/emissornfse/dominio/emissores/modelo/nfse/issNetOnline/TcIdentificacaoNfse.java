package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Dados de identificação de uma NFS-e
 * 
 * <p>
 * Classe Java de tcIdentificacaoNfse complex type.
 * 
 * <p>
 * O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro
 * desta classe.
 * 
 * <pre>
 * &lt;complexType name="tcIdentificacaoNfse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Numero" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger"/>
 *         &lt;element name="Cnpj" type="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}TsCnpj"/>
 *         &lt;element name="InscricaoMunicipal" type="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}TsInscricaoMunicipal" minOccurs="0"/>
 *         &lt;element name="CodigoMunicipio" type="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}TsCodigoIbgeCidade"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcIdentificacaoNfse", propOrder = {})
public class TcIdentificacaoNfse {

	// The element namespace is set explicitly here because package-info declares an empty default
	// namespace; dropping it would write Numero unqualified. The schema restricts it to
	// nonNegativeInteger, but a negative BigInteger is not rejected by this class.
	@XmlElement(name = "Numero", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", required = true)
	@XmlSchemaType(name = "nonNegativeInteger")
	protected BigInteger numero;
	// Marked required, yet a null cnpj is simply left out on marshalling unless schema validation
	// is enabled.
	@XmlElement(name = "Cnpj", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", required = true)
	protected String cnpj;
	// Optional in the schema (minOccurs 0); a null value makes the element disappear from the XML.
	@XmlElement(name = "InscricaoMunicipal", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd")
	protected String inscricaoMunicipal;
	// A primitive int is never null, so CodigoMunicipio is always written and an unset value goes
	// out as 0.
	@XmlElement(name = "CodigoMunicipio", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd")
	protected int codigoMunicipio;

	/**
	 * Obtém o valor da propriedade numero.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getNumero() {
		// Returns null when the field was never set or was missing from the parsed XML.
		return numero;
	}

	/**
	 * Define o valor da propriedade numero.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setNumero(BigInteger value) {
		this.numero = value;
	}

	/**
	 * Obtém o valor da propriedade cnpj.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCnpj() {
		return cnpj;
	}

	/**
	 * Define o valor da propriedade cnpj.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCnpj(String value) {
		this.cnpj = value;
	}

	/**
	 * Obtém o valor da propriedade inscricaoMunicipal.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getInscricaoMunicipal() {
		return inscricaoMunicipal;
	}

	/**
	 * Define o valor da propriedade inscricaoMunicipal.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setInscricaoMunicipal(String value) {
		this.inscricaoMunicipal = value;
	}

	/**
	 * Obtém o valor da propriedade codigoMunicipio.
	 * 
	 */
	public int getCodigoMunicipio() {
		// Returns 0, not null, when the element was absent on unmarshalling.
		return codigoMunicipio;
	}

	/**
	 * Define o valor da propriedade codigoMunicipio.
	 * 
	 */
	public void setCodigoMunicipio(int value) {
		this.codigoMunicipio = value;
	}

}
