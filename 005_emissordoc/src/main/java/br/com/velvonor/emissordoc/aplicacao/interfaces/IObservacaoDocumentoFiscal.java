/*
 * Pairs a field name with its text for a document observation.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces;

public interface IObservacaoDocumentoFiscal {
    String getCampo();

    String getTexto();
}
