package br.com.velvonor.emissornfse.shared.retorno;

import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultarLoteRpsResposta;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element is bound to the esnfs namespace; an unmarshaller fed a document with another
 * namespace will not map it to this class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "listaNfse", "mensagemRetorno" })
@XmlRootElement(name = "esConsultarLoteRpsResposta", namespace = "http://www.equiplano.com.br/esnfs")
public class EsConsultarLoteRpsResposta implements IConsultarLoteRpsResposta {
    // Null when the response has no listaNfse element, which is distinct from an element with an
    // empty nfse list.
    protected EsConsultarLoteRpsResposta.ListaNfse listaNfse;
    // Optional message block, emitted after listaNfse as propOrder dictates.
    protected TcMensagemRetorno mensagemRetorno;

    /**
     * Gets the value of the listaNfse property.
     *
     * @return possible object is
     *         {@link EsConsultarLoteRpsResposta.ListaNfse }
     *
     */
    public EsConsultarLoteRpsResposta.ListaNfse getListaNfse() {
        return listaNfse;
    }

    /**
     * Sets the value of the listaNfse property.
     *
     * @param value allowed object is
     *              {@link EsConsultarLoteRpsResposta.ListaNfse }
     *
     */
    public void setListaNfse(EsConsultarLoteRpsResposta.ListaNfse value) {
        // Replaces the whole wrapper; the inner nfse list is reached through getNfse on the
        // wrapper.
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

        // Marked required only for schema generation and marshalling; unmarshalling still leaves
        // it null when absent, hence the lazy creation below.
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
            // Lazily creates the list so callers never see null, even when the element was absent
            // or the object was built by hand.
            if (nfse == null) {
                nfse = new ArrayList<TcNfse>();
            }
            // Returns the live list; additions and removals change this object directly.
            return this.nfse;
        }

    }

}
