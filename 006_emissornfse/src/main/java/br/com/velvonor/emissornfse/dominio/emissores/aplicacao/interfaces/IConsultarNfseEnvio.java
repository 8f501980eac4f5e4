/*
 * NFS-e query request contract that exposes only its XML content as text.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces;

public interface IConsultarNfseEnvio {

    public String getConteudoXml();
}
