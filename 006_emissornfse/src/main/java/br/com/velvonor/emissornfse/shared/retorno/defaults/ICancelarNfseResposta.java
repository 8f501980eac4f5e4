/*
 * Empty interface with no methods; implementers gain only a shared type.
 */
package br.com.velvonor.emissornfse.shared.retorno.defaults;

public interface ICancelarNfseResposta {}
