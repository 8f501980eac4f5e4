/*
 * Interface with an empty body, serving solely as a type marker.
 */
package br.com.velvonor.emissornfse.shared.retorno.defaults;

public interface IConsultarSituacaoLoteRps {}
