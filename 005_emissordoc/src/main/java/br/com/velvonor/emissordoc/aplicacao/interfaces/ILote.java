package br.com.velvonor.emissordoc.aplicacao.interfaces;

import java.util.Date;

/**
 * Transmission batch and its last return code.
 */
public interface ILote {

    /**
     * Número único de lote no sistema.
     *
     */
    Long getNumeroLote();

    /**
     * Código de retorno do lote para a SEFAZ.
     *
     */
    String getCodigoRetorno();

    /**
     * Descrição do código de retorno do lote para mesma.
     *
     */
    String getMensagemRetorno();

    /**
     * Número do recibo.
     *
     */
    String getNumeroRecibo();

    Date getDataEnvio();

    /**
     * Differs from getDataEnvio when the answer arrives later.
     */
    Date getDataRecebimento();

    /**
     * Tipo ambiente do lote.
     *
     */
    String getAmbiente();

}
