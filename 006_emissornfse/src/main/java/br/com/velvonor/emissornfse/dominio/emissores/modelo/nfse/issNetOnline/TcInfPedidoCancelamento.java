package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 
 * <p>
 * Classe Java de tcInfPedidoCancelamento complex type.
 * 
 * <p>
 * O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro
 * desta classe.
 * 
 * <pre>
 * &lt;complexType name="tcInfPedidoCancelamento">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}IdentificacaoNfse"/>
 *         &lt;element name="CodigoCancelamento" type="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_simples.xsd}TsCodigoCancelamentoNfse"/>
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
@XmlType(name = "tcInfPedidoCancelamento", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", propOrder = {

})
public class TcInfPedidoCancelamento {

	// This one element carries an explicit namespace, while CodigoCancelamento falls back to the
	// empty default from package-info.
	@XmlElement(name = "IdentificacaoNfse", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", required = true)
	protected TcIdentificacaoNfse identificacaoNfse;
	// The code is kept as a String, so its format is not checked by this class.
	@XmlElement(name = "CodigoCancelamento", required = true)
	protected String codigoCancelamento;
	// The id attribute is namespace-qualified with tipos_simples.xsd, unlike the unqualified id in
	// TcInfRps and TcLoteRps.
	@XmlAttribute(name = "id", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_simples.xsd")
	protected String id;

	/**
	 * Obtém o valor da propriedade identificacaoNfse.
	 * 
	 * @return possible object is {@link TcIdentificacaoNfse }
	 * 
	 */
	public TcIdentificacaoNfse getIdentificacaoNfse() {
		return identificacaoNfse;
	}

	/**
	 * Define o valor da propriedade identificacaoNfse.
	 * 
	 * @param value
	 *            allowed object is {@link TcIdentificacaoNfse }
	 * 
	 */
	public void setIdentificacaoNfse(TcIdentificacaoNfse value) {
		this.identificacaoNfse = value;
	}

	/**
	 * Obtém o valor da propriedade codigoCancelamento.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCodigoCancelamento() {
		return codigoCancelamento;
	}

	/**
	 * Define o valor da propriedade codigoCancelamento.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCodigoCancelamento(String value) {
		this.codigoCancelamento = value;
	}

	/**
	 * Obtém o valor da propriedade id.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		// Null when no id was set; the attribute is then left out.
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
