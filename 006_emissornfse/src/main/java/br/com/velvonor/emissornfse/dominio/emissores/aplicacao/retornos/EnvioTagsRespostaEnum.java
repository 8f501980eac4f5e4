/*
 * Maps each provider to the tag names of the lot number, the receipt date and the protocol in a
 * lot-submission response.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.retornos;

public enum EnvioTagsRespostaEnum {

    /**
     * The constants here are named ENVIO_RESPOSTA_*, unlike the ISS_NET and EQUIPLANO names in the
     * sibling enums. Code that selects a constant by name has to use these exact names.
     */
    ENVIO_RESPOSTA_ISSNET("NumeroLote", "DataRecebimento", "Protocolo"),
    ENVIO_RESPOSTA_EQUIPLANO("nrLote", "dtRecebimento", "nrProtocolo");

    String numeroLote;

    String dataRecebimento;

    String protocolo;

    EnvioTagsRespostaEnum(final String numeroLote, final String dataRecebimento, final String protocolo) {

        this.numeroLote = numeroLote;
        this.dataRecebimento = dataRecebimento;
        this.protocolo = protocolo;
    }

    public String getNumeroLote() {
        return numeroLote;
    }

    public String getDataRecebimento() {
        return dataRecebimento;
    }

    public String getProtocolo() {
        return protocolo;
    }

}
