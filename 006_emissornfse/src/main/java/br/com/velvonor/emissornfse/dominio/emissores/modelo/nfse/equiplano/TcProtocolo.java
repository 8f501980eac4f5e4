/*
 * Receipt for an RPS batch holding batch number, reception time and protocol number, mapped in
 * that order. It has no setters; JAXB sets its fields directly through field access.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Protocolo de recebimento de um lote de RPS.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcProtocolo", propOrder = { "nrLote", "dtRecebimento", "nrProtocolo" })
public class TcProtocolo {

	@XmlElement(required = true)
	protected BigInteger nrLote;
	// Mapped to xsd:dateTime, so the lexical form carries both date and time, plus a zone offset
	// when the calendar has one.
	@XmlElement(required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar dtRecebimento;
	@XmlElement(required = true)
	protected String nrProtocolo;
}
