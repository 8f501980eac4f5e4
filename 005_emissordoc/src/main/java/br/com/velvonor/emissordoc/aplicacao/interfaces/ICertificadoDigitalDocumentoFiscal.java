/*
 * Read-only view of a digital certificate's bytes, password, file name, alias, path, card flag and
 * CSC values.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces;

public interface ICertificadoDigitalDocumentoFiscal {

    byte[] getBytes();

    String getSenha();

    boolean isCertificadoCartao();

    String getNomeArquivo();

    String getAlias();

    String getIdCsc();

    String getCsc();

    String getPath();

}
