/*
 * Lists the ISS Net events with the local name of each SOAP event element, read through
 * IEnvelopeEvento.getTagName. Names are used verbatim, so spellings such as
 * ConsultarSituacaoLoteRPS or ConsultaNFSePorRPS are exactly what the element carries.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.infraestrutura.envelope.enums;

import br.com.velvonor.emissornfse.interfacesService.IEnvelopeEvento;

public enum IssNetTipoEventoEnvelopeEnum implements IEnvelopeEvento {

    RECEPCIONAR_LOTE_RPS("RecepcionarLoteRps"),
    CANCELAR_NFSE("CancelarNfse"),
    CONSULTAR_NFSE("ConsultarNfse"),
    CONSULTAR_LOTE_RPS("ConsultarLoteRps"),
    CONSULTAR_SITUACAO_LOTE_RPS("ConsultarSituacaoLoteRPS"),
    CONSULTAR_NFSE_POR_RPS("ConsultaNFSePorRPS"),
    CONSULTAR_URL_VISUALIZAR_NFSE("ConsultarUrlVisualizacaoNfse");

    private String tagName;

    private IssNetTipoEventoEnvelopeEnum(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public String getTagName() {
        return tagName;
    }
}
