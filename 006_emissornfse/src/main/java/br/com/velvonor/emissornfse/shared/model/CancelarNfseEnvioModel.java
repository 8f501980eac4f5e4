/*
 * Mutable holder for the data of one cancellation request, with a getter and a setter per field
 * and no checks; every field starts null.
 */
package br.com.velvonor.emissornfse.shared.model;

import br.com.velvonor.emissornfse.shared.IEntidade;

/**
 * Dados do pedido de cancelamento de uma NFS-e
 */
public class CancelarNfseEnvioModel {

	private Long numeroNfse;
	private String motivoCancelamento;
	private IEntidade prestador;
	/**
	 * A Long identifier kept beside the NFS-e number; nothing in this class links the two or
	 * requires either one to be set.
	 */
	private Long handleTecnoSpeed;

	public Long getNumeroNfse() {
		return numeroNfse;
	}

	public void setNumeroNfse(Long numeroNfse) {
		this.numeroNfse = numeroNfse;
	}

	public String getMotivoCancelamento() {
		return motivoCancelamento;
	}

	public void setMotivoCancelamento(String motivoCancelamento) {
		this.motivoCancelamento = motivoCancelamento;
	}

	public IEntidade getPrestador() {
		return prestador;
	}

	public void setPrestador(IEntidade prestador) {
		this.prestador = prestador;
	}

	public Long getHandleTecnoSpeed() {
		return handleTecnoSpeed;
	}

	public void setHandleTecnoSpeed(Long handleTecnoSpeed) {
		this.handleTecnoSpeed = handleTecnoSpeed;
	}
}
