/*
 * Joins IDocFiscal with the emitter's note contract, adding an emitter setter; getCnpjAutoXML
 * matches IDocFiscal's, so one method satisfies both.
 */
package br.com.velvonor.ecf.aplicacao.interfaces;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.INotaFiscal;

import java.util.List;

public interface INFe extends IDocFiscal, INotaFiscal
{
	void setEmitente(ClienteFornecedor emitente);
	List<String> getCnpjAutoXML();
}
