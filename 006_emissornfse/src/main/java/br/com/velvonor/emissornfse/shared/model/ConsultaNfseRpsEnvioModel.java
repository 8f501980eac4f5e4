/*
 * Mutable pair of the provider entity and the RPS for a query by RPS; both start null and are
 * stored and returned as passed.
 */
package br.com.velvonor.emissornfse.shared.model;

import br.com.velvonor.emissornfse.shared.IEntidade;
import br.com.velvonor.emissornfse.shared.IRps;

/**
 * Dados da consulta de NFS-e por RPS
 */
public class ConsultaNfseRpsEnvioModel {

	private IEntidade prestador;
	private IRps rps;

	public IEntidade getPrestador() {
		return prestador;
	}

	public void setPrestador(IEntidade prestador) {
		this.prestador = prestador;
	}

	public IRps getRps() {
		return rps;
	}

	public void setRps(IRps rps) {
		this.rps = rps;
	}
}
