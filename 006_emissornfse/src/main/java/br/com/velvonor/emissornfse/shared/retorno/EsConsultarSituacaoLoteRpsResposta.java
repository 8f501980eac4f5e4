package br.com.velvonor.emissornfse.shared.retorno;

import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultarSituacaoLoteRps;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Elements are written in the order nrLoteRps, stLote, mensagemRetorno; changing propOrder changes
 * the XML layout.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "nrLoteRps", "stLote", "mensagemRetorno" })
@XmlRootElement(name = "esConsultarSituacaoLoteRpsResposta", namespace = "http://www.equiplano.com.br/esnfs")
public class EsConsultarSituacaoLoteRpsResposta implements IConsultarSituacaoLoteRps {

    // BigInteger so lot numbers beyond the long range unmarshal without overflow.
    protected BigInteger nrLoteRps;
    // Boxed Integer so an absent stLote element stays null instead of defaulting to zero.
    protected Integer stLote;
    // Optional message block; may be null.
    protected TcMensagemRetorno mensagemRetorno;

    /**
     * Gets the value of the nrLoteRps property.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getNrLoteRps() {
        return nrLoteRps;
    }

    /**
     * Sets the value of the nrLoteRps property.
     *
     * @param value allowed object is {@link BigInteger }
     *
     */
    public void setNrLoteRps(BigInteger value) {
        this.nrLoteRps = value;
    }

    /**
     * Gets the value of the stLote property.
     *
     * @return possible object is {@link Integer }
     *
     */
    public Integer getStLote() {
        return stLote;
    }

    /**
     * Sets the value of the stLote property.
     *
     * @param value allowed object is {@link Integer }
     *
     */
    public void setStLote(Integer value) {
        this.stLote = value;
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

}
