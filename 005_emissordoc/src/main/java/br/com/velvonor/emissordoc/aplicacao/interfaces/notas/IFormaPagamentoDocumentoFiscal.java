/*
 * Read-only view of one payment entry on a fiscal document. It holds the payment-form enum, two
 * BigDecimal amounts (getValorPago and getValor), card details (acquirer CNPJ, transaction number
 * and brand) and a free-text note.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces.notas;

import br.com.velvonor.emissordoc.aplicacao.enuns.BandeiraCartaoDocumentoFiscalEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.FormaPagamentoDocumentoFiscalEnum;

import java.math.BigDecimal;

public interface IFormaPagamentoDocumentoFiscal {
    FormaPagamentoDocumentoFiscalEnum getFormaPagamento();

    BigDecimal getValorPago();

    BigDecimal getValor();

    String getCnpjCredenciadora();
	
	String getNumeroTransacao();
	
	BandeiraCartaoDocumentoFiscalEnum getBandeira();
	
	String getObservacao();
}
