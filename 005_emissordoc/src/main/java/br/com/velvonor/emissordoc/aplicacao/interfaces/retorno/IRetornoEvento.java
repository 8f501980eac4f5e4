package br.com.velvonor.emissordoc.aplicacao.interfaces.retorno;

/**
 * Answer to an event (correction letter, recipient manifestation): batch and event codes and both XML texts.
 */
public interface IRetornoEvento {

	/**
	 * Batch-level codes. The event's own result is in getCodigoRetorno.
	 */
	String getCodigoRetornoLote();
	String getMensagemRetornoLote();
	String getCodigoRetorno();
	String getMensagemRetorno();
	String getXmlEnvio();
	String getXmlRetorno();

}
