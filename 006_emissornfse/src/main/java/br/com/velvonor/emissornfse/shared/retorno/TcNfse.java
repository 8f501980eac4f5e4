package br.com.velvonor.emissornfse.shared.retorno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pairs an issued note with its optional cancellation record.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcNfse", propOrder = { "nfse", "cancelamento" })
public class TcNfse {
    // Required in the schema, written before cancelamento.
    @XmlElement(required = true)
    protected TcNfseSemCancelamento nfse;
    // Null when the note has not been cancelled; presence of this element is the cancellation
    // signal.
    protected TcCancelamentoNfse cancelamento;

    /**
     * Gets the value of the nfse property.
     *
     * @return possible object is {@link TcNfseSemCancelamento }
     *
     */
    public TcNfseSemCancelamento getNfse() {
        return nfse;
    }

    /**
     * Sets the value of the nfse property.
     *
     * @param value allowed object is {@link TcNfseSemCancelamento }
     *
     */
    public void setNfse(TcNfseSemCancelamento value) {
        this.nfse = value;
    }

    /**
     * Gets the value of the cancelamento property.
     *
     * @return possible object is {@link TcCancelamentoNfse }
     *
     */
    public TcCancelamentoNfse getCancelamento() {
        return cancelamento;
    }

    /**
     * Sets the value of the cancelamento property.
     *
     * @param value allowed object is {@link TcCancelamentoNfse }
     *
     */
    public void setCancelamento(TcCancelamentoNfse value) {
        this.cancelamento = value;
    }

}
