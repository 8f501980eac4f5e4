/*
 * JPA entity for one CEST table row: the code, its description, an NCM, an item number, a version
 * and a date, with getNomeExibicao joining code and description for display.
 */
package br.com.velvonor.ecf.dominio.modelo.cest;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class CEST implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String cest;

	/**
	 * TIMESTAMP keeps the time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataVigencia;

	private String descricaoCest;

	private String ncm;

	private String numeroItem;

	private String versao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCest() {
		return cest;
	}

	public void setCest(String cest) {
		this.cest = cest;
	}

	public Date getDataVigencia() {
		return dataVigencia;
	}

	public void setDataVigencia(Date dataVigencia) {
		this.dataVigencia = dataVigencia;
	}

	public String getDescricaoCest() {
		return descricaoCest;
	}

	public void setDescricaoCest(String descricaoCest) {
		this.descricaoCest = descricaoCest;
	}

	public String getNcm() {
		return ncm;
	}

	public void setNcm(String ncm) {
		this.ncm = ncm;
	}

	public String getNumeroItem() {
		return numeroItem;
	}

	public void setNumeroItem(String numeroItem) {
		this.numeroItem = numeroItem;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public String getNomeExibicao() {
		// Joins with " - ": cest "123" and descricaoCest "Abc" give "123 - Abc"; a null field
		// appears as the text "null".
		return cest + " - " + descricaoCest;
	}
}
