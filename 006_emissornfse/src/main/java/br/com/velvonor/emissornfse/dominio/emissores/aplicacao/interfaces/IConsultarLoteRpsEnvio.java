/*
 * Lot query request contract that exposes only its XML content as text.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces;

public interface IConsultarLoteRpsEnvio {

    public String getConteudoXml();
}
