/*
 * JPA entity holding a CST string under a numeric code, together with an initial and a final date,
 * both stored as timestamps. It has no company field or default, so its rows are not split by
 * company, and it offers only plain accessors.
 */
package br.com.velvonor.ecf.dominio.modelo.importacao;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class TabelaCstSped implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * A numeric code kept separate from the generated id.
	 */
	private Long codigo;

	private String cst;

	/**
	 * Both range dates are nullable and carry no validation in this class.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataFinal;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataInicial;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}

	public String getCst() {
		return cst;
	}

	public void setCst(String cst) {
		this.cst = cst;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}
}
