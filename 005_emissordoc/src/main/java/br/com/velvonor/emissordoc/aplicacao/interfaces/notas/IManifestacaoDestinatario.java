/*
 * Data for a recipient manifestation event: the access key, a justification, a CNPJ and the
 * TipoEventoEnum that picks the event.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces.notas;

import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEventoEnum;

public interface IManifestacaoDestinatario {
    String getChaveAcesso();

    String getJustificativa();

    String getCnpj();

    TipoEventoEnum getTipoEvento();
}
