/*
 * JPA entity for a fiscal benefit code tied to an Estado and to a start-of-validity moment, with
 * plain getters and setters and no validation.
 */
package br.com.velvonor.ecf.dominio.modelo.beneficiofiscal;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class BeneficioFiscal implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Kept as text, so leading zeros in a code survive.
	 */
	private String codigo;

	/**
	 * TIMESTAMP, so the time of day is stored along with the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataVigencia;

	/**
	 * Many benefits may point to one Estado; nothing here requires it to be set.
	 */
	@ManyToOne
	private Estado estado;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public Date getDataVigencia() {
		return dataVigencia;
	}

	public void setDataVigencia(Date dataVigencia) {
		this.dataVigencia = dataVigencia;
	}

	public Estado getEstado() {
		return estado;
	}

	public void setEstado(Estado estado) {
		this.estado = estado;
	}
}
