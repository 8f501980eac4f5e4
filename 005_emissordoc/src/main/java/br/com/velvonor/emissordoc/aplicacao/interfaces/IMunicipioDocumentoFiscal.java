/*
 * Municipality with IBGE code, name and its state, reached through getEstado.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces;

public interface IMunicipioDocumentoFiscal {

    Long getCodigoIbge();

    String getNome();

    IEstadoDocumentoFiscal getEstado();

    String getMunicipioSiglaEstado();

}
