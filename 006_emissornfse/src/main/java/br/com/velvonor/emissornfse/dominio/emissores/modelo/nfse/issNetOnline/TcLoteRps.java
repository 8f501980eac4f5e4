package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Informações do lote de RPS
 * 
 * <p>
 * Classe Java de tcLoteRps complex type.
 * 
 * <p>
 * O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro
 * desta classe.
 * 
 * <pre>
 * &lt;complexType name="tcLoteRps">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}NumeroLote"/>
 *         &lt;element ref="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}CpfCnpj"/>
 *         &lt;element ref="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}InscricaoMunicipal"/>
 *         &lt;element ref="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}QuantidadeRps"/>
 *         &lt;element ref="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}ListaRps"/>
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
@XmlType(name = "tcLoteRps", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", propOrder = {})
public class TcLoteRps {

	// Marked nonNegativeInteger; BigInteger keeps large batch numbers from overflowing, but a
	// negative value is not refused.
	@XmlElement(name = "NumeroLote", required = true)
	@XmlSchemaType(name = "nonNegativeInteger")
	protected BigInteger numeroLote;
	@XmlElement(name = "CpfCnpj", required = true)
	protected TcCpfCnpj cpfCnpj;
	@XmlElement(name = "InscricaoMunicipal", required = true)
	protected String inscricaoMunicipal;
	// Primitive int, so it is always written and defaults to 0. It is not derived from the list:
	// after adding 3 Rps, call setQuantidadeRps(3) yourself.
	@XmlElement(name = "QuantidadeRps")
	protected int quantidadeRps;
	// Required; a null ListaRps leaves the element out of the XML.
	@XmlElement(name = "ListaRps", required = true)
	protected ListaRps listaRps;
	@XmlAttribute(name = "id")
	protected String id;

	/**
	 * Obtém o valor da propriedade numeroLote.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getNumeroLote() {
		return numeroLote;
	}

	/**
	 * Define o valor da propriedade numeroLote.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setNumeroLote(BigInteger value) {
		this.numeroLote = value;
	}

	/**
	 * Obtém o valor da propriedade cpfCnpj.
	 * 
	 * @return possible object is {@link TcCpfCnpj }
	 * 
	 */
	public TcCpfCnpj getCpfCnpj() {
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

	/**
	 * Obtém o valor da propriedade quantidadeRps.
	 * 
	 */
	public int getQuantidadeRps() {
		// Returns the stored value, which can differ from getListaRps().getRps().size().
		return quantidadeRps;
	}

	/**
	 * Define o valor da propriedade quantidadeRps.
	 * 
	 */
	public void setQuantidadeRps(int value) {
		this.quantidadeRps = value;
	}

	/**
	 * Obtém o valor da propriedade listaRps.
	 * 
	 * @return possible object is {@link ListaRps }
	 * 
	 */
	public ListaRps getListaRps() {
		// Null until set; getRps is only reachable through a non-null ListaRps.
		return listaRps;
	}

	/**
	 * Define o valor da propriedade listaRps.
	 * 
	 * @param value
	 *            allowed object is {@link ListaRps }
	 * 
	 */
	public void setListaRps(ListaRps value) {
		this.listaRps = value;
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

	/**
	 * <p>
	 * Classe Java de anonymous complex type.
	 * 
	 * <p>
	 * O seguinte fragmento do esquema especifica o conteúdo esperado contido
	 * dentro desta classe.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element ref="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}Rps" maxOccurs="unbounded"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", propOrder = { "rps" })
	public static class ListaRps {

		// Rps carries an explicit namespace, so it stays qualified even with the empty package
		// default.
		@XmlElement(name = "Rps", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", required = true)
		protected List<TcRps> rps;

		/**
		 * Gets the value of the rps property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the rps property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getRps().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link TcRps }
		 * 
		 * 
		 */
		public List<TcRps> getRps() {
			// Created lazily, so the getter never returns null, even for a batch read with no Rps.
			if (rps == null) {
				rps = new ArrayList<TcRps>();
			}
			// Returns the live list; additions to it are marshalled.
			return this.rps;
		}

	}

}
