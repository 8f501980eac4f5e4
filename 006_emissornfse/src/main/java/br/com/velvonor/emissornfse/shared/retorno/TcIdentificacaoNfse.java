/*
 * Unmarshals the identification of an NFS-e from elements named after its fields, in the order
 * nrNfse, cdAutenticacao, nrRps, nrEmissorRps and statusCancelado.
 */
package br.com.velvonor.emissornfse.shared.retorno;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * NFS-e identificada na consulta por RPS: número, código de autenticação, RPS de origem e se está
 * cancelada.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcIdentificacaoNfse", propOrder = { "nrNfse", "cdAutenticacao", "nrRps", "nrEmissorRps", "statusCancelado" })
public class TcIdentificacaoNfse {

    // The numbers are BigInteger, so values of any length are read without overflow, and each is
    // null when its element is absent.
    protected BigInteger nrNfse;
    protected String cdAutenticacao;
    protected BigInteger nrRps;
    protected BigInteger nrEmissorRps;
    // A Boolean wrapper rather than a primitive, so null means the response gave no status, which
    // is different from an explicit false.
    protected Boolean statusCancelado;

    public BigInteger getNrNfse() {
        return nrNfse;
    }

    public void setNrNfse(BigInteger value) {
        this.nrNfse = value;
    }

    public String getCdAutenticacao() {
        return cdAutenticacao;
    }

    public void setCdAutenticacao(String value) {
        this.cdAutenticacao = value;
    }

    public BigInteger getNrRps() {
        return nrRps;
    }

    public void setNrRps(BigInteger value) {
        this.nrRps = value;
    }

    public void setNrEmissorRps(BigInteger value) {
        this.nrEmissorRps = value;
    }

    public Boolean isStatusCancelado() {
        return statusCancelado;
    }

    public void setStatusCancelado(Boolean value) {
        this.statusCancelado = value;
    }
}
