/*
 * JAXB binding of the receipt a provider returns for a sent RPS batch. Field access maps the three
 * fields to XML elements in the order nrLote, nrProtocolo, dtRecebimento.
 */
package br.com.velvonor.emissornfse.shared.retorno;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Protocolo de recebimento de um lote de RPS.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcProtocolo", propOrder = { "nrLote", "nrProtocolo", "dtRecebimento" })
public class TcProtocolo {

    protected BigInteger nrLote;
    // Kept as text; the tests expect exactly fourteen digits here.
    protected String nrProtocolo;
    // Bound to the XML Schema dateTime type, so the date and the time of day are both carried.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar dtRecebimento;

    public void setNrLote(BigInteger value) {
        this.nrLote = value;
    }

    public String getNrProtocolo() {
        return nrProtocolo;
    }

    public void setNrProtocolo(String value) {
        this.nrProtocolo = value;
    }

    public XMLGregorianCalendar getDtRecebimento() {
        return dtRecebimento;
    }

    public void setDtRecebimento(XMLGregorianCalendar value) {
        this.dtRecebimento = value;
    }
}
