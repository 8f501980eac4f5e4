/*
 * Holds one reply as a flat set of fields: status, lot, NFS-e and RPS numbers, protocol, message,
 * dates and verification code. It implements five reply interfaces, so the same object can stand
 * in for the send, lot status, cancel, lot lookup and lookup-by-RPS results. No method checks or
 * links fields. Callers fill only the fields their operation uses, and the rest stay null.
 */
package br.com.velvonor.emissornfse.shared.retorno;

import br.com.velvonor.emissornfse.shared.retorno.defaults.ICancelarNfseResposta;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultarLoteRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultarNfsePorRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultarSituacaoLoteRps;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IEnviarLoteRpsResposta;

import java.util.Date;

public class TecnoSpeedResposta implements IEnviarLoteRpsResposta, IConsultarSituacaoLoteRps, ICancelarNfseResposta, IConsultarLoteRpsResposta, IConsultarNfsePorRpsResposta {

    /**
     * Status values for a reply; nothing here sets an order or allowed transitions between them.
     */
    public enum SituacaoRespostaTecnoSpeedEnum {
        REJEITADA, PENDENTE, ENVIADA, AUTORIZADA, CANCELADA, SUCESSO, ERRO
    }

    /**
     * Defaults to SUCESSO, so a reply built with the no-arg constructor reports success until
     * setSituacao changes it.
     */
    private SituacaoRespostaTecnoSpeedEnum situacao = SituacaoRespostaTecnoSpeedEnum.SUCESSO;
    /**
     * Wrapper Long fields stay null when a reply does not carry that value, and unboxing one
     * without a null check throws NullPointerException.
     */
    private Long handle;
    private Long numeroLote;
    private Long numeroNfse;
    private Long numeroRps;
    private String mensagem;
    private String numeroProtocolo;
    /**
     * The Date fields keep and return the same mutable objects, so a caller that changes a Date
     * after set or get also changes this reply.
     */
    private Date dataAutorizacao;
    private Date dataEmissaoNfse;
    private Date dataCadastroManagerSaas;
    private Date dataCancelamento;
    private String codigoVerificacaoNfse;

    public TecnoSpeedResposta() {
    }

    /**
     * Passing null leaves situacao null, because this assignment runs after the field initializer
     * and replaces the SUCESSO default.
     */
    public TecnoSpeedResposta(SituacaoRespostaTecnoSpeedEnum situacao) {
        this.situacao = situacao;
    }

    public SituacaoRespostaTecnoSpeedEnum getSituacao() {
        return situacao;
    }

    public void setSituacao(SituacaoRespostaTecnoSpeedEnum situacao) {
        this.situacao = situacao;
    }

    public Long getHandle() {
        return handle;
    }

    public void setHandle(Long handle) {
        this.handle = handle;
    }

    public Long getNumeroLote() {
        return numeroLote;
    }

    public void setNumeroLote(Long numeroLote) {
        this.numeroLote = numeroLote;
    }

    public Long getNumeroNfse() {
        return numeroNfse;
    }

    public void setNumeroNfse(Long numeroNfse) {
        this.numeroNfse = numeroNfse;
    }

    public Long getNumeroRps() {
        return numeroRps;
    }

    public void setNumeroRps(Long numeroRps) {
        this.numeroRps = numeroRps;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getNumeroProtocolo() {
        return numeroProtocolo;
    }

    public void setNumeroProtocolo(String numeroProtocolo) {
        this.numeroProtocolo = numeroProtocolo;
    }

    public Date getDataAutorizacao() {
        return dataAutorizacao;
    }

    public void setDataAutorizacao(Date dataAutorizacao) {
        this.dataAutorizacao = dataAutorizacao;
    }

    public Date getDataEmissaoNfse() {
        return dataEmissaoNfse;
    }

    public void setDataEmissaoNfse(Date dataEmissaoNfse) {
        this.dataEmissaoNfse = dataEmissaoNfse;
    }

    public Date getDataCadastroManagerSaas() {
        return dataCadastroManagerSaas;
    }

    public void setDataCadastroManagerSaas(Date dataCadastroManagerSaas) {
        this.dataCadastroManagerSaas = dataCadastroManagerSaas;
    }

    public Date getDataCancelamento() {
        return dataCancelamento;
    }

    public void setDataCancelamento(Date dataCancelamento) {
        this.dataCancelamento = dataCancelamento;
    }

    public String getCodigoVerificacaoNfse() {
        return codigoVerificacaoNfse;
    }

    public void setCodigoVerificacaoNfse(String codigoVerificacaoNfse) {
        this.codigoVerificacaoNfse = codigoVerificacaoNfse;
    }
}
