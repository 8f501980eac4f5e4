/*
 * Empty marker interface; it adds a type to implementers, no behaviour.
 */
package br.com.velvonor.emissornfse.shared.retorno.defaults;

public interface IEnviarLoteRpsResposta {}
