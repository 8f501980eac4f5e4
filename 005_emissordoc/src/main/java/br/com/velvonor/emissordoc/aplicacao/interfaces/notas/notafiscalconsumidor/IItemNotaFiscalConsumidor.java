/*
 * Extends the common sale item contract with a link back to its NFC-e and the item's freight,
 * insurance, other charges and effective ICMS values.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor;

import br.com.velvonor.emissordoc.aplicacao.interfaces.IItemDocumentoFiscalVenda;

import java.math.BigDecimal;

/**
 * An item of an NFC-e.
 */
public interface IItemNotaFiscalConsumidor extends IItemDocumentoFiscalVenda {

	INotaFiscalConsumidor getNotaFiscalConsumidor();

	BigDecimal getValorFrete();

	BigDecimal getValorSeguro();

	BigDecimal getValorOutros();

	BigDecimal getValorIcmsEfetivo();

}
