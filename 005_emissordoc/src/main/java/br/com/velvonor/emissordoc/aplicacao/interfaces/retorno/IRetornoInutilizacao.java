package br.com.velvonor.emissordoc.aplicacao.interfaces.retorno;

/**
 * Answer to the inutilization of a number range.
 */
public interface IRetornoInutilizacao {

	String getCodigoRetorno();
	String getMensagemRetorno();
	/**
	 * The full answer XML, kept besides the parsed code, message and protocol.
	 */
	String getConteudoXml();
	String getNumeroProtocolo();
	String getChaveId();

}
