/*
 * Mutable holder of five independent fields. Each is stored and returned as given, with no
 * validation, and all are null until set.
 */
package br.com.velvonor.emissornfse.shared.model;

import br.com.velvonor.emissornfse.shared.IEntidade;
import br.com.velvonor.emissornfse.shared.IRps;

/**
 * Dados das consultas de lote de RPS e de situação do lote
 */
public class ConsultaLoteRpsModel {

	/**
	 * The three numbers are Strings, so leading zeros and any non-digit characters pass through
	 * unchanged, and nothing checks that the values are numeric.
	 */
	private String numeroLote;
	private String numeroProtocolo;
	private String numeroRps;
	/**
	 * prestador and rps are typed as interfaces; the model keeps whatever implementation the
	 * caller passes.
	 */
	private IEntidade prestador;
	private IRps rps;

	public String getNumeroLote() {
		return numeroLote;
	}

	public void setNumeroLote(String numeroLote) {
		this.numeroLote = numeroLote;
	}

	public String getNumeroProtocolo() {
		return numeroProtocolo;
	}

	public void setNumeroProtocolo(String numeroProtocolo) {
		this.numeroProtocolo = numeroProtocolo;
	}

	public String getNumeroRps() {
		return numeroRps;
	}

	public void setNumeroRps(String numeroRps) {
		this.numeroRps = numeroRps;
	}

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
