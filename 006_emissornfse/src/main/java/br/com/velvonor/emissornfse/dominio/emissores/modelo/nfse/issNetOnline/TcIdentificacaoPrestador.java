package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Dados do prestador de serviço
 * 
 * <p>
 * Classe Java de tcIdentificacaoPrestador complex type.
 * 
 * <p>
 * O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro
 * desta classe.
 * 
 * <pre>
 * &lt;complexType name="tcIdentificacaoPrestador">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_enviar_lote_rps_envio_v02.xsd}CpfCnpj"/>
 *         &lt;element name="InscricaoMunicipal" type="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}TsInscricaoMunicipal" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcIdentificacaoPrestador", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", propOrder = {})
public class TcIdentificacaoPrestador {

	// No namespace is given, so the empty default from package-info applies even though the type
	// itself is in tipos_complexos.xsd. Required, but null is still left out without schema
	// validation.
	@XmlElement(name = "CpfCnpj", required = true)
	protected TcCpfCnpj cpfCnpj;
	// Optional; a null value makes the element disappear from the output.
	@XmlElement(name = "InscricaoMunicipal")
	protected String inscricaoMunicipal;

	/**
	 * Obtém o valor da propriedade cpfCnpj.
	 * 
	 * @return possible object is {@link TcCpfCnpj }
	 * 
	 */
	public TcCpfCnpj getCpfCnpj() {
		// Returns null if CpfCnpj was absent from the parsed XML.
		return cpfCnpj;
	}

	/**
	 * Define o valor da propriedade cpfCnpj.
	 * 
	 * @param value
	 *            allowed object is {@link TcCpfCnpj }
	 * 
	 */
	public void setCpfCnpj(TcCpfCnpj value) {
		this.cpfCnpj = value;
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

}
