/*
 * Maps each provider to the tag names that carry the lot number and the lot status in a lot-status
 * query response. For example, ISS_NET reads "Situacao" while EQUIPLANO reads "stLote".
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.retornos;

public enum ConsultaSituacaoTagsRespostaEnum {

    ISS_NET("NumeroLote", "Situacao"),
    EQUIPLANO("nrLoteRps", "stLote");

    String numeroLote;

    String situacaoLote;

    ConsultaSituacaoTagsRespostaEnum(final String numeroLote, final String situacaoLote) {

        this.numeroLote = numeroLote;
        this.situacaoLote = situacaoLote;
    }

    public String getNumeroLote() {
        return numeroLote;
    }

    public String getSituacaoLote() {
        return situacaoLote;
    }

}
