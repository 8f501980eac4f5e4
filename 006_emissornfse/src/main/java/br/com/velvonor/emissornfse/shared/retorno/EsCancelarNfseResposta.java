/*
 * Unmarshalled from the root element of the cancellation response and exposed through
 * ICancelarNfseResposta. It uses field access with no @XmlElement annotations, so the children are
 * matched by the field names sucesso, dtCancelamento and mensagemRetorno, in that order.
 */
package br.com.velvonor.emissornfse.shared.retorno;

import br.com.velvonor.emissornfse.shared.retorno.defaults.ICancelarNfseResposta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Resposta do cancelamento de NFS-e: sucesso e data do cancelamento, ou a mensagem de retorno.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "sucesso", "dtCancelamento", "mensagemRetorno" })
@XmlRootElement(name = "esCancelarNfseResposta", namespace = "http://www.equiplano.com.br/esnfs")
public class EsCancelarNfseResposta implements ICancelarNfseResposta {

    // A primitive boolean, so a response without the sucesso element reads as false rather than
    // null.
    protected boolean sucesso;
    // Mapped as xs:dateTime into an XMLGregorianCalendar, which keeps the time-zone offset as
    // sent; the field stays null when the element is absent.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar dtCancelamento;
    protected TcMensagemRetorno mensagemRetorno;

    public boolean isSucesso() {
        return sucesso;
    }

    public void setSucesso(boolean value) {
        this.sucesso = value;
    }

    public XMLGregorianCalendar getDtCancelamento() {
        return dtCancelamento;
    }

    public void setDtCancelamento(XMLGregorianCalendar value) {
        this.dtCancelamento = value;
    }

    public TcMensagemRetorno getMensagemRetorno() {
        return mensagemRetorno;
    }

    public void setMensagemRetorno(TcMensagemRetorno value) {
        this.mensagemRetorno = value;
    }
}
