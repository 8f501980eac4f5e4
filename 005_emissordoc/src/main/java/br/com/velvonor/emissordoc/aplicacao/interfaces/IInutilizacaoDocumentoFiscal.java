/*
 * Describes an inutilização request: environment, series, the numeroInicial to numeroFinal range,
 * date, reason text and the emitente's CNPJ.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;

import java.util.Date;

public interface IInutilizacaoDocumentoFiscal {

    AmbienteEnum getTipoAmbiente();

    Integer getSerie();

    Long getNumeroInicial();

    Long getNumeroFinal();

    Date getDataInutilizacao();

    String getMotivoInutilizacao();

    String getCnpjEmitente();

}
