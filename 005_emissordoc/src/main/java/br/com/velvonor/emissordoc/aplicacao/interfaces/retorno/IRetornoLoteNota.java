package br.com.velvonor.emissordoc.aplicacao.interfaces.retorno;

import java.util.Date;

/**
 * Answer to the sending of an NF-e batch: the receipt number to query later.
 */
public interface IRetornoLoteNota {

	String getCodigoRetorno();
	String getMensagemRetorno();
	/**
	 * Receipt number used later to query the authorization result.
	 */
	String getNumeroRecibo();
	Date getDataRecebimento();
	String getChaveAcesso();
	String getDigestValue();
	String getConteudoXml();

}
