/*
 * Identifies one RPS by number, series and type, written as Numero, Serie and Tipo in that order.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Identificação do RPS: número, série e tipo.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcIdentificacaoRps", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", propOrder = { "numero", "serie", "tipo" })
public class TcIdentificacaoRps {

	// The nonNegativeInteger schema type shapes only the schema and the output format; neither it
	// nor setNumero rejects a negative value.
	@XmlElement(name = "Numero", required = true)
	@XmlSchemaType(name = "nonNegativeInteger")
	protected BigInteger numero;
	@XmlElement(name = "Serie", required = true)
	protected String serie;
	// Tipo is a primitive byte, so it is always written and reads 0 until setTipo is called.
	@XmlElement(name = "Tipo")
	protected byte tipo;

	public void setNumero(BigInteger value) {
		this.numero = value;
	}

	public void setSerie(String value) {
		this.serie = value;
	}

	public void setTipo(byte value) {
		this.tipo = value;
	}
}
