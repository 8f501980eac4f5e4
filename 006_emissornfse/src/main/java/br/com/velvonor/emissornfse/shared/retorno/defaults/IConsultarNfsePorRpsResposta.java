/*
 * Marker interface without members, grouping implementers under one type only.
 */
package br.com.velvonor.emissornfse.shared.retorno.defaults;

public interface IConsultarNfsePorRpsResposta {}
