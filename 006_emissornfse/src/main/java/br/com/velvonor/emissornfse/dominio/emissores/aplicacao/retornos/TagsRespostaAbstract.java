/*
 * Static lookups that pick, for a ProvedorNFSeEnum, the constant of each response-tag enum. Only
 * EQUIPLANO and ISS_NET are mapped; every other provider gets null. The message lookup also has an
 * overload that takes the envelope event, and it chooses the namespace variant for some ISS_NET
 * operations. The class declares no instance members and is used only through its static methods.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.retornos;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.infraestrutura.envelope.enums.IssNetTipoEventoEnvelopeEnum;
import br.com.velvonor.emissornfse.interfacesService.IEnvelopeEvento;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;

public abstract class TagsRespostaAbstract {

    /**
     * provedor is dereferenced first, so a null provider throws NullPointerException. Callers must
     * check for a null result when the provider is neither EQUIPLANO nor ISS_NET.
     */
    public static EnvioTagsRespostaEnum getEnvioTagResposta(final ProvedorNFSeEnum provedor) {
        if (provedor.equals(ProvedorNFSeEnum.EQUIPLANO)) {
            return EnvioTagsRespostaEnum.ENVIO_RESPOSTA_EQUIPLANO;
        } else if (provedor.equals(ProvedorNFSeEnum.ISS_NET)) {
            return EnvioTagsRespostaEnum.ENVIO_RESPOSTA_ISSNET;
        }
        return null;
    }

    public static MensagemTagsRespostaEnum getMensagemTagResposta(final ProvedorNFSeEnum provedor) {
        if (provedor.equals(ProvedorNFSeEnum.EQUIPLANO)) {
            return MensagemTagsRespostaEnum.EQUIPLANO;
        } else if (provedor.equals(ProvedorNFSeEnum.ISS_NET)) {
            return MensagemTagsRespostaEnum.ISS_NET;
        }
        return null;
    }

    /**
     * The evento check runs only for ISS_NET, so a null evento throws NullPointerException only on
     * that path. For example, ISS_NET with CANCELAR_NFSE gives ISS_NET_NAMESPACE; ISS_NET with any
     * other event falls through to ISS_NET; EQUIPLANO with CANCELAR_NFSE gives EQUIPLANO.
     */
    public static MensagemTagsRespostaEnum getMensagemTagResposta(final ProvedorNFSeEnum provedor, final IEnvelopeEvento evento) {
        if (provedor.equals(ProvedorNFSeEnum.ISS_NET)) {
            if (evento.equals(IssNetTipoEventoEnvelopeEnum.CANCELAR_NFSE) || evento.equals(IssNetTipoEventoEnvelopeEnum.CONSULTAR_SITUACAO_LOTE_RPS)) {
                return MensagemTagsRespostaEnum.ISS_NET_NAMESPACE;
            }
        }
        return getMensagemTagResposta(provedor);
    }

    /**
     * Returns the query-tag constant, or null for an unmapped provider.
     */
    public static ConsultaTagsRespostaEnum getConsultaTagResposta(final ProvedorNFSeEnum provedor) {
        if (provedor.equals(ProvedorNFSeEnum.EQUIPLANO)) {
            return ConsultaTagsRespostaEnum.EQUIPLANO;
        } else if (provedor.equals(ProvedorNFSeEnum.ISS_NET)) {
            return ConsultaTagsRespostaEnum.ISS_NET;
        }
        return null;
    }

    /**
     * Returns the cancellation-tag constant, or null for an unmapped provider.
     */
    public static CancelamentoTagsRespostaEnum getCancelamentoTagResposta(final ProvedorNFSeEnum provedor) {
        if (provedor.equals(ProvedorNFSeEnum.EQUIPLANO)) {
            return CancelamentoTagsRespostaEnum.EQUIPLANO;
        } else if (provedor.equals(ProvedorNFSeEnum.ISS_NET)) {
            return CancelamentoTagsRespostaEnum.ISS_NET;
        }
        return null;
    }

    /**
     * Returns the lot-status tag constant, or null for an unmapped provider.
     */
    public static ConsultaSituacaoTagsRespostaEnum getConsultaSituacaoTagResposta(final ProvedorNFSeEnum provedor) {
        if (provedor.equals(ProvedorNFSeEnum.EQUIPLANO)) {
            return ConsultaSituacaoTagsRespostaEnum.EQUIPLANO;
        } else if (provedor.equals(ProvedorNFSeEnum.ISS_NET)) {
            return ConsultaSituacaoTagsRespostaEnum.ISS_NET;
        }
        return null;
    }
}
