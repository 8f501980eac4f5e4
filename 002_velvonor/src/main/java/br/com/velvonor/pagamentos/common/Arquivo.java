/*
 * Holds the file-level data that the file header reads: sequence number, density, generation time,
 * layout code and output path.
 */
package br.com.velvonor.pagamentos.common;

import java.util.Calendar;

public class Arquivo {

	// NRO SEQUENCIAL DO ARQUIVO
	private String numeroSequencial;

	// DENSIDADE DE GRAVACAO DO ARQUIVO
	private String densidade;

	/**
	 * Set when the Arquivo is created, not when the file is written; the getter returns this same
	 * Calendar, so changes made through it reach every later header read.
	 */
	private Calendar dataHoraGeracaoArquvio = Calendar.getInstance();

	/**
	 * No setter exists, so every Arquivo reports layout "082".
	 */
	private String layoutArquivo = "082";

	private String caminho;

	public Arquivo(String numeroSequencial, String densidade, String caminho) {
		this.numeroSequencial = numeroSequencial;
		this.densidade = densidade;
		this.caminho = caminho;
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

	public Calendar getDataHoraGeracaoArquvio() {
		return dataHoraGeracaoArquvio;
	}

	public String getLayoutArquivo() {
		return layoutArquivo;
	}

	public String getCaminho() {
		return caminho;
	}

	public void setCaminho(String caminho) {
		this.caminho = caminho;
	}
}
