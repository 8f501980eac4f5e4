/*
 * Pairs a referenced access-key string with the INotaFiscal that lists it through
 * getChavesAcessoReferenciadas.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal;

public interface IChaveAcessoReferenciada {
    String getChaveAcesso();

	INotaFiscal getNotaFiscal();
}
