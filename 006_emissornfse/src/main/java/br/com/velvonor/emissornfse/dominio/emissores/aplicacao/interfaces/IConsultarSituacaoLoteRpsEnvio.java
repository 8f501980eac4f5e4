package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces;

/**
 * Define a estrutura de um Envio de Consulta de Situacao de um Lote
 *
 */
public interface IConsultarSituacaoLoteRpsEnvio {

	/**
	 * Returns the XML text that the signer will process.
	 */
	public String getConteudoXml();
}
