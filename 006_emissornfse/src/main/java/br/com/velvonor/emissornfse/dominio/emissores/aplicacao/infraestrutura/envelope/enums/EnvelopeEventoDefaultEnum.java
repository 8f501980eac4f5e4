/*
 * Picks, for each provider, the event constant whose tag name becomes the SOAP event element.
 * EQUIPLANO maps to EquiplanoTipoEventoEnvelopeEnum and ISS_NET to IssNetTipoEventoEnvelopeEnum.
 * Every getter checks the providers in that order and returns null for any other provider, so
 * callers must handle a null event. A null provider throws NullPointerException from equals.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.infraestrutura.envelope.enums;

import br.com.velvonor.emissornfse.interfacesService.IEnvelopeEvento;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;

public enum EnvelopeEventoDefaultEnum {

    /**
     * EVENTO is the only constant; the static lookups do not use it.
     */
    EVENTO;

    /**
     * EQUIPLANO gives the constant tagged esRecepcionarLoteRps, and ISS_NET the one tagged
     * RecepcionarLoteRps.
     */
    public static IEnvelopeEvento getRecepcionarLoteRps(ProvedorNFSeEnum provedor) {
        if (provedor.equals(ProvedorNFSeEnum.EQUIPLANO)) {
            return EquiplanoTipoEventoEnvelopeEnum.RECEPCIONAR_LOTE_RPS;
        } else if (provedor.equals(ProvedorNFSeEnum.ISS_NET)) {
            return IssNetTipoEventoEnvelopeEnum.RECEPCIONAR_LOTE_RPS;
        } else {
            return null;
        }
    }

    public static IEnvelopeEvento getCancelarNfse(ProvedorNFSeEnum provedor) {
        if (provedor.equals(ProvedorNFSeEnum.EQUIPLANO)) {
            return EquiplanoTipoEventoEnvelopeEnum.CANCELAR_NFSE;
        } else if (provedor.equals(ProvedorNFSeEnum.ISS_NET)) {
            return IssNetTipoEventoEnvelopeEnum.CANCELAR_NFSE;
        } else {
            return null;
        }
    }

    public static IEnvelopeEvento getConsultarNfse(ProvedorNFSeEnum provedor) {
        if (provedor.equals(ProvedorNFSeEnum.EQUIPLANO)) {
            return EquiplanoTipoEventoEnvelopeEnum.CONSULTAR_NFSE;
        } else if (provedor.equals(ProvedorNFSeEnum.ISS_NET)) {
            return IssNetTipoEventoEnvelopeEnum.CONSULTAR_NFSE;
        } else {
            return null;
        }
    }

    public static IEnvelopeEvento getConsultarLoteRps(ProvedorNFSeEnum provedor) {
        if (provedor.equals(ProvedorNFSeEnum.EQUIPLANO)) {
            return EquiplanoTipoEventoEnvelopeEnum.CONSULTAR_LOTE_RPS;
        } else if (provedor.equals(ProvedorNFSeEnum.ISS_NET)) {
            return IssNetTipoEventoEnvelopeEnum.CONSULTAR_LOTE_RPS;
        } else {
            return null;
        }
    }

    public static IEnvelopeEvento getConsultarSituacaoLoteRps(ProvedorNFSeEnum provedor) {
        if (provedor.equals(ProvedorNFSeEnum.EQUIPLANO)) {
            return EquiplanoTipoEventoEnvelopeEnum.CONSULTAR_SITUACAO_LOTE_RPS;
        } else if (provedor.equals(ProvedorNFSeEnum.ISS_NET)) {
            return IssNetTipoEventoEnvelopeEnum.CONSULTAR_SITUACAO_LOTE_RPS;
        } else {
            return null;
        }
    }

    /**
     * The tags differ in more than the prefix: esConsultarNfsePorRps for EQUIPLANO against
     * ConsultaNFSePorRPS for ISS_NET.
     */
    public static IEnvelopeEvento getConsultarNfsePorRps(ProvedorNFSeEnum provedor) {
        if (provedor.equals(ProvedorNFSeEnum.EQUIPLANO)) {
            return EquiplanoTipoEventoEnvelopeEnum.CONSULTAR_NFSE_POR_RPS;
        } else if (provedor.equals(ProvedorNFSeEnum.ISS_NET)) {
            return IssNetTipoEventoEnvelopeEnum.CONSULTAR_NFSE_POR_RPS;
        } else {
            return null;
        }
    }

    /**
     * Only ISS_NET defines this event, so EQUIPLANO gets null, the same as a provider that is not
     * handled.
     */
    public static IEnvelopeEvento getConsultarUrlVisualizarNFSe(ProvedorNFSeEnum provedor) {
        if (provedor.equals(ProvedorNFSeEnum.EQUIPLANO)) {
            return null; // método não previsto
        } else if (provedor.equals(ProvedorNFSeEnum.ISS_NET)) {
            return IssNetTipoEventoEnvelopeEnum.CONSULTAR_URL_VISUALIZAR_NFSE;
        } else {
            return null;
        }
    }
}
