package br.com.velvonor.emissornfse.shared.retorno;

import br.com.velvonor.emissornfse.shared.retorno.defaults.IEnviarLoteRpsResposta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "protocolo", "mensagemRetorno" })
@XmlRootElement(name = "enviarLoteRpsResposta", namespace = "http://www.equiplano.com.br/esnfs")
public class EnviarLoteRpsResposta implements IEnviarLoteRpsResposta {

    // Written as the first child element; propOrder fixes protocolo before mensagemRetorno in
    // marshalled XML.
    protected TcProtocolo protocolo;

    // Optional element; stays null when the response carries no message block, so callers must
    // null-check it.
    protected TcMensagemRetorno mensagemRetorno;

    // Excluded from JAXB binding so the raw response text can travel with the parsed object
    // without being marshalled back out.
    @XmlTransient
    protected String conteudoXml;

    /**
     * Gets the value of the protocolo property.
     *
     * @return possible object is {@link TcProtocolo }
     *
     */
    public TcProtocolo getProtocolo() {
        return protocolo;
    }

    /**
     * Sets the value of the protocolo property.
     *
     * @param value allowed object is {@link TcProtocolo }
     *
     */
    public void setProtocolo(TcProtocolo value) {
        this.protocolo = value;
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

    // Holds whatever was set by hand; unmarshalling never fills it, so it is null unless a caller
    // stored the raw XML.
    public String getConteudoXml() {
        return conteudoXml;
    }

    public void setConteudoXml(String conteudoXml) {
        this.conteudoXml = conteudoXml;
    }
}
