/*
 * Extends ILote with the list of notes the batch carries.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal;

import br.com.velvonor.emissordoc.aplicacao.interfaces.ILote;

import java.util.List;

public interface ILoteNfe extends ILote {
    List<? extends INotaFiscal> getNotasFiscais();
}
