package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * 
 * 
 * <p>
 * Classe Java de tcInfConfirmacaoCancelamento complex type.
 * 
 * <p>
 * O seguinte fragmento do esquema especifica o conte√∫do esperado contido dentro
 * desta classe.
 * 
 * <pre>
 * &lt;complexType name="tcInfConfirmacaoCancelamento">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Sucesso" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="DataHora" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
 *         &lt;element name="ListaMensagemRetorno" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}MensagemRetorno" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcInfConfirmacaoCancelamento", propOrder = { "sucesso",
		"dataHora", "listaMensagemRetorno" })
public class TcInfConfirmacaoCancelamento {

	// A Boolean wrapper is used, so a response without Sucesso reads back as null; unboxing it
	// straight into a boolean throws NullPointerException.
	@XmlElement(name = "Sucesso")
	protected Boolean sucesso;
	// Mapped as xsd:dateTime, so time and time zone are kept together with the date.
	@XmlElement(name = "DataHora")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar dataHora;
	// Absent when the response has no messages, so the getter returns null rather than an empty
	// wrapper.
	@XmlElement(name = "ListaMensagemRetorno")
	protected ListaMensagemRetorno listaMensagemRetorno;

	/**
	 * Obtém o valor da propriedade sucesso.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isSucesso() {
		// May return null; test Boolean.TRUE.equals(isSucesso()) rather than relying on unboxing.
		return sucesso;
	}

	/**
	 * Define o valor da propriedade sucesso.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setSucesso(Boolean value) {
		this.sucesso = value;
	}

	/**
	 * Obtém o valor da propriedade dataHora.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getDataHora() {
		return dataHora;
	}

	/**
	 * Define o valor da propriedade dataHora.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setDataHora(XMLGregorianCalendar value) {
		this.dataHora = value;
	}

	/**
	 * Obtém o valor da propriedade listaMensagemRetorno.
	 * 
	 * @return possible object is {@link ListaMensagemRetorno }
	 * 
	 */
	public ListaMensagemRetorno getListaMensagemRetorno() {
		// Null when ListaMensagemRetorno was absent; check before calling getMensagemRetorno.
		return listaMensagemRetorno;
	}

	/**
	 * Define o valor da propriedade listaMensagemRetorno.
	 * 
	 * @param value
	 *            allowed object is {@link ListaMensagemRetorno }
	 * 
	 */
	public void setListaMensagemRetorno(ListaMensagemRetorno value) {
		this.listaMensagemRetorno = value;
	}

	/**
	 * <p>
	 * Classe Java de anonymous complex type.
	 * 
	 * <p>
	 * O seguinte fragmento do esquema especifica o conte√∫do esperado contido
	 * dentro desta classe.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element ref="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}MensagemRetorno" maxOccurs="unbounded"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "mensagemRetorno" })
	public static class ListaMensagemRetorno {

		// The schema requires at least one MensagemRetorno, but an empty list marshals to an empty
		// ListaMensagemRetorno element.
		@XmlElement(name = "MensagemRetorno", required = true)
		protected List<TcMensagemRetorno> mensagemRetorno;

		/**
		 * Gets the value of the mensagemRetorno property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the mensagemRetorno property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getMensagemRetorno().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link TcMensagemRetorno }
		 * 
		 * 
		 */
		public List<TcMensagemRetorno> getMensagemRetorno() {
			// Created lazily, so the getter never returns null and callers add items through the
			// returned list.
			if (mensagemRetorno == null) {
				mensagemRetorno = new ArrayList<TcMensagemRetorno>();
			}
			// Returns the live list; changes made to it become part of this object.
			return this.mensagemRetorno;
		}

	}

}
