/*
 * Read-only contract that exposes only the description of a volume kind.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces.notas;

public interface IEspecieVolumeDocumentoFiscal {
    String getDescricao();
}
