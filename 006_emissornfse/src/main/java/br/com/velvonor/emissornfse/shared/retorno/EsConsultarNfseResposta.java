package br.com.velvonor.emissornfse.shared.retorno;

import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultaNfseResposta;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Same shape as the lot-query response but bound to a different root element, so each class only
 * unmarshals its own document.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "listaNfse", "mensagemRetorno" })
@XmlRootElement(name = "esConsultarNfseResposta", namespace = "http://www.equiplano.com.br/esnfs")
public class EsConsultarNfseResposta implements IConsultaNfseResposta {
    // Null when the response lacks listaNfse; an empty wrapper instead yields an empty list from
    // getNfse.
    protected EsConsultarNfseResposta.ListaNfse listaNfse;
    // Optional message block, written after listaNfse per propOrder.
    protected TcMensagemRetorno mensagemRetorno;

    /**
     * Gets the value of the listaNfse property.
     *
     * @return possible object is {@link EsConsultarNfseResposta.ListaNfse }
     *
     */
    public EsConsultarNfseResposta.ListaNfse getListaNfse() {
        return listaNfse;
    }

    /**
     * Sets the value of the listaNfse property.
     *
     * @param value allowed object is {@link EsConsultarNfseResposta.ListaNfse }
     *
     */
    public void setListaNfse(EsConsultarNfseResposta.ListaNfse value) {
        this.listaNfse = value;
    }

    /**
     * Gets the value of the mensagemRetorno property.
     *
     * @return possible object is {@link TcMensagemRetorno }
     *
     */
    public TcMensagemRetorno getMensagemRetorno() {
        return mensagemRetorno;
    }

    /**
     * Sets the value of the mensagemRetorno property.
     *
     * @param value allowed object is {@link TcMensagemRetorno }
     *
     */
    public void setMensagemRetorno(TcMensagemRetorno value) {
        this.mensagemRetorno = value;
    }

    /**
     * <p>
     * Java class for anonymous complex type.
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "nfse" })
    public static class ListaNfse {

        // Required in the schema, yet JAXB does not enforce it on reading; the getter guards
        // against null.
        @XmlElement(required = true)
        protected List<TcNfse> nfse;

        /**
         * Gets the value of the nfse property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a
         * snapshot. Therefore any modification you make to the returned list
         * will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the nfse property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         *
         * <pre>
         * getNfse().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link TcNfse }
         *
         *
         */
        public List<TcNfse> getNfse() {
            // Creates the list on first access so an absent element reads as empty rather than
            // null.
            if (nfse == null) {
                nfse = new ArrayList<TcNfse>();
            }
            // Live reference, not a copy; there is no setter, so mutate through this list.
            return this.nfse;
        }

    }

}
