package br.com.velvonor.emissordoc.aplicacao.interfaces.retorno;

import java.util.Date;

/**
 * Authorization result of a note read from its batch receipt.
 */
public interface IRetornoNota {

	String getCodigoRetorno();
	String getMensagemRetorno();
	String getNumeroRecibo();
	Date getDataRecebimento();
	String getNumeroProtocolo();
	String getXmlProtocoloAutorizacao();
	String getDezenasNotaMSPremiada();
	/**
	 * Back reference to the batch answer whose receipt this result was read from.
	 */
	IRetornoLoteNota getRetornoLote();

}
