/*
 * JAXB target for the NFS-e query response: an optional list of issued notes and an optional list
 * of return messages, in that order, under the response namespace. Each list is wrapped in its own
 * nested class whose getter builds the backing list on demand. Once a wrapper exists, callers can
 * read its items without null checks.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "listaNfse",
        "listaMensagemRetorno"
})
@XmlRootElement(name = "ConsultarNfseResposta", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_nfse_resposta.xsd")
public class ConsultarNfseResposta {

    @XmlElement(name = "ListaNfse", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_nfse_resposta.xsd")
    protected ListaNfse listaNfse;
    @XmlElement(name = "ListaMensagemRetorno", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_nfse_resposta.xsd")
    protected ListaMensagemRetorno listaMensagemRetorno;

    // Returns null when the response carried no ListaNfse element; only the inner list is created
    // lazily.
    public ListaNfse getListaNfse() {
        return this.listaNfse;
    }

    public void setListaNfse(final ListaNfse value) {
        this.listaNfse = value;
    }

    public ListaMensagemRetorno getListaMensagemRetorno() {
        return this.listaMensagemRetorno;
    }

    public void setListaMensagemRetorno(final ListaMensagemRetorno value) {
        this.listaMensagemRetorno = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "mensagemRetorno"
    })
    public static class ListaMensagemRetorno {

        @XmlElement(name = "MensagemRetorno", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_nfse_resposta.xsd", required = true)
        protected List<TcMensagemRetorno> mensagemRetorno;

        // Creates an empty ArrayList on the first call and returns the live list, so adding to the
        // result changes what gets marshalled. There is no setter, and with field access JAXB
        // fills the field directly.
        public List<TcMensagemRetorno> getMensagemRetorno() {
            if (this.mensagemRetorno == null) {
                this.mensagemRetorno = new ArrayList<TcMensagemRetorno>();
            }
            return this.mensagemRetorno;
        }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "compNfse"
    })
    public static class ListaNfse {

        @XmlElement(name = "CompNfse", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/servico_consultar_nfse_resposta.xsd")
        protected List<TcCompNfse> compNfse;

        // Uses the same lazy pattern: when no CompNfse elements are present, the result is an
        // empty list rather than null, and the returned list is the same one JAXB fills.
        public List<TcCompNfse> getCompNfse() {
            if (this.compNfse == null) {
                this.compNfse = new ArrayList<TcCompNfse>();
            }
            return this.compNfse;
        }

    }

}
