/*
 * Holds header data for a generated file: a sequence number and density string from the caller,
 * plus a timestamp and layout code that the getters recompute on every call.
 */
package br.com.velvonor.remessaRetorno.common;

import java.util.Calendar;

public class Arquivo {

	private Calendar dataHoraGeracaoArquvio = Calendar.getInstance();
	private String numeroSequencial;
	private String layoutArquivo = "091";
	private String densidade;

	public Arquivo(String numeroSequencial, String densidade) {
		this.numeroSequencial = numeroSequencial;
		this.densidade = densidade;
	}

	public Arquivo() {
	}

	public String getNumeroSequencial() {
		return numeroSequencial;
	}

	public void setNumeroSequencial(String numeroSequencial) {
		this.numeroSequencial = numeroSequencial;
	}

	public String getDensidade() {
		return densidade;
	}

	public void setDensidade(String densidade) {
		this.densidade = densidade;
	}

	/**
	 * Overwrites the field with a fresh Calendar each time, so every call returns the current
	 * instant rather than the construction time.
	 */
	public Calendar getDataHoraGeracaoArquvio() {
		return dataHoraGeracaoArquvio = Calendar.getInstance();
	}

	/**
	 * Resets the field before returning, so the result is "091" on every call.
	 */
	public String getLayoutArquivo() {
		layoutArquivo = "091";
		return layoutArquivo;
	}

}
