/*
 * Lists the Equiplano events with the local name of each SOAP event element, all beginning with
 * es, read through IEnvelopeEvento.getTagName; it has no URL-viewing event.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.infraestrutura.envelope.enums;

import br.com.velvonor.emissornfse.interfacesService.IEnvelopeEvento;

public enum EquiplanoTipoEventoEnvelopeEnum implements IEnvelopeEvento {

    RECEPCIONAR_LOTE_RPS("esRecepcionarLoteRps"),
    CANCELAR_NFSE("esCancelarNfse"),
    CONSULTAR_NFSE("esConsultarNfse"),
    CONSULTAR_LOTE_RPS("esConsultarLoteRps"),
    CONSULTAR_SITUACAO_LOTE_RPS("esConsultarSituacaoLoteRps"),
    CONSULTAR_NFSE_POR_RPS("esConsultarNfsePorRps");

    /**
     * Used verbatim as the element's local name.
     */
    private String tagName;

    private EquiplanoTipoEventoEnvelopeEnum(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public String getTagName() {
        return tagName;
    }
}
