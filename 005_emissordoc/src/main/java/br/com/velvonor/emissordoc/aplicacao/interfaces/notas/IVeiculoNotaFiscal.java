/*
 * Vehicle data for a note: the plate, a municipality and an ANTT code.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces.notas;

import br.com.velvonor.emissordoc.aplicacao.interfaces.IMunicipioDocumentoFiscal;

public interface IVeiculoNotaFiscal {
    String getPlaca();

    IMunicipioDocumentoFiscal getMunicipio();

    String getCodigoAntt();
}
