package br.com.velvonor.emissordoc.aplicacao.interfaces.retorno;

import java.util.Date;

/**
 * Situation of a note queried by its access key.
 */
public interface IRetornoSituacaoNota {

	String getCodigoRetorno();
	String getMensagemRetorno();
	Date getDataRecebimento();
	String getNumeroProtocolo();
	/**
	 * The environment is raw text here, unlike the enum in the service status answer.
	 */
	String getAmbiente();
	String getChaveAcesso();
	String getDigestValue();
	String getXmlProtocoloEvento();
	String getDezenasNotaMSPremiada();

}
