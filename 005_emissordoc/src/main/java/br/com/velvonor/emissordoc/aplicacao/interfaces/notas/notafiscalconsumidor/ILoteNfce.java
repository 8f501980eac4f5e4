package br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor;

import br.com.velvonor.emissordoc.aplicacao.interfaces.ILote;

import java.util.List;

/**
 * A batch of NFC-e sent together.
 */
public interface ILoteNfce extends ILote {

	/**
	 * The wildcard lets each implementation return a list of its own note class.
	 */
	List<? extends INotaFiscalConsumidor> getNotasFiscaisConsumidor();

}
