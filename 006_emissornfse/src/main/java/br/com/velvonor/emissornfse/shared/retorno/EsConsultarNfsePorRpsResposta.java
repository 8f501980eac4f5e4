/*
 * Unmarshalled from the root element of the query-by-RPS response and exposed through
 * IConsultarNfsePorRpsResposta. The children nfse and mensagemRetorno are matched by field name,
 * since no @XmlElement renames them.
 */
package br.com.velvonor.emissornfse.shared.retorno;

import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultarNfsePorRpsResposta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Resposta da consulta de NFS-e por RPS: a nota encontrada ou a mensagem de retorno.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "nfse", "mensagemRetorno" })
@XmlRootElement(name = "esConsultarNfsePorRpsResposta", namespace = "http://www.equiplano.com.br/esnfs")
public class EsConsultarNfsePorRpsResposta implements IConsultarNfsePorRpsResposta {

    // Either field may be null after unmarshalling, depending on which child the response
    // contained; the class does not enforce that exactly one is present.
    protected TcIdentificacaoNfse nfse;
    protected TcMensagemRetorno mensagemRetorno;

    public TcIdentificacaoNfse getNfse() {
        return nfse;
    }

    public void setNfse(TcIdentificacaoNfse value) {
        this.nfse = value;
    }

    public TcMensagemRetorno getMensagemRetorno() {
        return mensagemRetorno;
    }

    public void setMensagemRetorno(TcMensagemRetorno value) {
        this.mensagemRetorno = value;
    }
}
