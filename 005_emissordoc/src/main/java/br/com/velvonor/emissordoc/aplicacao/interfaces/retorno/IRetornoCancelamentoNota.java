package br.com.velvonor.emissordoc.aplicacao.interfaces.retorno;

import java.util.Date;

/**
 * Answer to a cancellation event: the batch code and message, the event code and message and the answer XML.
 */
public interface IRetornoCancelamentoNota {

	/**
	 * Batch codes answer the envelope. The event codes answer the cancellation itself.
	 */
	String getCodigoRetornoLote();
	String getMensagemRetornoLote();
	String getCodigoRetorno();
	String getMensagemRetorno();
	String getXmlRetornoCancelamento();
	Date getDataCancelamento();

}
