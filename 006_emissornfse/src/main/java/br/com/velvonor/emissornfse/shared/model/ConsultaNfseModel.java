/*
 * Mutable holder of the NFS-e query filters. Every field is null until set, and the class does not
 * check that dataInicial comes before dataFinal.
 */
package br.com.velvonor.emissornfse.shared.model;

import br.com.velvonor.emissornfse.shared.IEntidade;

import java.util.Date;

/**
 * Filtros da consulta de NFS-e: número, período de emissão, prestador e tomador
 */
public class ConsultaNfseModel {

	private String numeroNfse;
	private Date dataInicial;
	private Date dataFinal;
	private IEntidade prestador;
	private IEntidade tomador;

	public String getNumeroNfse() {
		return numeroNfse;
	}

	public void setNumeroNfse(String numeroNfse) {
		this.numeroNfse = numeroNfse;
	}

	/**
	 * Both date getters return the stored Date object itself, and the setters keep the caller's
	 * object, so later changes to that Date show up in this model.
	 */
	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public IEntidade getPrestador() {
		return prestador;
	}

	public void setPrestador(IEntidade prestador) {
		this.prestador = prestador;
	}

	public IEntidade getTomador() {
		return tomador;
	}

	public void setTomador(IEntidade tomador) {
		this.tomador = tomador;
	}
}
