package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java de tcMensagemRetorno complex type.
 * 
 *          <p>
 *          The following schema fragment specifies the expected content
 *          contained within this class.
 * 
 *          <pre>
 * &lt;complexType name="tcMensagemRetorno">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="listaErros">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="erro" type="{http://www.equiplano.com.br/esnfs}tcErroAlerta" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="listaAlertas" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="alerta" type="{http://www.equiplano.com.br/esnfs}tcErroAlerta" maxOccurs="unbounded"/>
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
@XmlType(name = "tcMensagemRetorno", propOrder = { "listaErros", "listaAlertas" })
public class TcMensagemRetorno {

	// The schema requires listaErros while listaAlertas is optional, so a response with only
	// alerts still needs an errors element.
	@XmlElement(required = true)
	protected TcMensagemRetorno.ListaErros listaErros;
	// Null when the response has no listaAlertas element.
	protected TcMensagemRetorno.ListaAlertas listaAlertas;

	/**
	 * Gets the value of the listaErros property.
	 * 
	 * @return possible object is {@link TcMensagemRetorno.ListaErros }
	 * 
	 */
	public TcMensagemRetorno.ListaErros getListaErros() {
		return listaErros;
	}

	/**
	 * Sets the value of the listaErros property.
	 * 
	 * @param value allowed object is {@link TcMensagemRetorno.ListaErros }
	 * 
	 */
	public void setListaErros(TcMensagemRetorno.ListaErros value) {
		this.listaErros = value;
	}

	/**
	 * Gets the value of the listaAlertas property.
	 * 
	 * @return possible object is {@link TcMensagemRetorno.ListaAlertas }
	 * 
	 */
	public TcMensagemRetorno.ListaAlertas getListaAlertas() {
		return listaAlertas;
	}

	/**
	 * Sets the value of the listaAlertas property.
	 * 
	 * @param value allowed object is {@link TcMensagemRetorno.ListaAlertas }
	 * 
	 */
	public void setListaAlertas(TcMensagemRetorno.ListaAlertas value) {
		this.listaAlertas = value;
	}

	/**
	 * <p>
	 * Classe Java de anonymous complex type.
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "alerta" })
	public static class ListaAlertas {

		@XmlElement(required = true)
		protected List<TcErroAlerta> alerta;

		/**
		 * Gets the value of the alerta property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the alerta property.
		 * </p>
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getAlerta().add(newItem);
		 * </pre>
		 * 
		 * </p>
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link TcErroAlerta }
		 * 
		 * 
		 */
		public List<TcErroAlerta> getAlerta() {
			// Created lazily, so callers always get a list, empty when no alerta was read. Items
			// added to it go into the object.
			if (alerta == null) {
				alerta = new ArrayList<TcErroAlerta>();
			}
			return this.alerta;
		}

	}

	/**
	 * <p>
	 * Classe Java de anonymous complex type.
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "erro" })
	public static class ListaErros {

		@XmlElement(required = true)
		protected List<TcErroAlerta> erro;

		/**
		 * Gets the value of the erro property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the erro property.
		 * </p>
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getErro().add(newItem);
		 * </pre>
		 * 
		 * </p>
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link TcErroAlerta }
		 * 
		 * 
		 */
		public List<TcErroAlerta> getErro() {
			// Never returns null. An empty list means no erro element was unmarshalled, and items
			// added here are written on marshal.
			if (erro == null) {
				erro = new ArrayList<TcErroAlerta>();
			}
			return this.erro;
		}

	}

}
