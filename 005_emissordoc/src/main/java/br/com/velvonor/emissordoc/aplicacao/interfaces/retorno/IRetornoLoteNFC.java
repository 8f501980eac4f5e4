package br.com.velvonor.emissordoc.aplicacao.interfaces.retorno;

import java.util.Date;

/**
 * Answer to the sending of an NFC-e, with its QR code and the authorization when it came synchronously.
 */
public interface IRetornoLoteNFC {

	String getCodigoRetorno();
	String getMensagemRetorno();
	String getNumeroRecibo();
	Date getDataRecebimento();
	String getChaveAcesso();
	String getDigestValue();
	String getUrlQRCode();
	String getConteudoXml();
	/**
	 * Authorization result of the note, for answers that came synchronously.
	 */
	IRetornoNota getRetornoNota();

}
