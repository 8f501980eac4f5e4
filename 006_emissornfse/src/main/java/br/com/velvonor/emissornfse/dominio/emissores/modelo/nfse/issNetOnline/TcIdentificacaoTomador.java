package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Identificação do tomador de serviço
 * 
 * <p>
 * Classe Java de tcIdentificacaoTomador complex type.
 * 
 * <p>
 * O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro
 * desta classe.
 * 
 * <pre>
 * &lt;complexType name="tcIdentificacaoTomador">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="CpfCnpj" type="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}TcCpfCnpj" minOccurs="0"/>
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
@XmlType(name = "tcIdentificacaoTomador", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", propOrder = {})
public class TcIdentificacaoTomador {

	// Both elements are optional here, unlike TcIdentificacaoPrestador, so either may be null
	// after unmarshalling.
	@XmlElement(name = "CpfCnpj")
	protected TcCpfCnpj cpfCnpj;
	@XmlElement(name = "InscricaoMunicipal")
	protected String inscricaoMunicipal;

	/**
	 * Obtém o valor da propriedade cpfCnpj.
	 * 
	 * @return possible object is {@link TcCpfCnpj }
	 * 
	 */
	public TcCpfCnpj getCpfCnpj() {
		// Callers must handle null, because the schema allows CpfCnpj to be absent.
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
