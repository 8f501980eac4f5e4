/*
 * Holds the date and description of a cancellation, bound by field access to elements named
 * dtCancelamento and dsCancelamento, in that order. The date is an xs:dateTime read into an
 * XMLGregorianCalendar. Both fields stay null when their element is missing, and the setters store
 * values without checks.
 */
package br.com.velvonor.emissornfse.shared.retorno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Dados do cancelamento de uma NFS-e: data e motivo.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcCancelamentoNfse", propOrder = { "dtCancelamento", "dsCancelamento" })
public class TcCancelamentoNfse {

    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar dtCancelamento;
    protected String dsCancelamento;

    public XMLGregorianCalendar getDtCancelamento() {
        return dtCancelamento;
    }

    public void setDtCancelamento(XMLGregorianCalendar value) {
        this.dtCancelamento = value;
    }

    public String getDsCancelamento() {
        return dsCancelamento;
    }

    public void setDsCancelamento(String value) {
        this.dsCancelamento = value;
    }
}
