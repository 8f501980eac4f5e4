/*
 * VersaoSistema persists one record of a system name, its version text and the moment it was
 * updated, along with embedded audit Log columns. No validation or logic applies, so sistema and
 * versao may both be null.
 */
package br.com.velvonor.ecf.dominio.modelo.versao;

import br.com.velvonor.ecf.dominio.compartilhado.Log;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class VersaoSistema implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * TIMESTAMP keeps both date and time. With no default, it stays null until setDataAtualizacao
	 * is called.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataAtualizacao;

	/**
	 * Embedded, so the Log columns are part of this table. It starts as a new Log on construction.
	 */
	@Embedded
	private Log log = new Log();

	private String sistema;

	private String versao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getDataAtualizacao() {
		return dataAtualizacao;
	}

	public void setDataAtualizacao(Date dataAtualizacao) {
		this.dataAtualizacao = dataAtualizacao;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public String getSistema() {
		return sistema;
	}

	public void setSistema(String sistema) {
		this.sistema = sistema;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}
}
