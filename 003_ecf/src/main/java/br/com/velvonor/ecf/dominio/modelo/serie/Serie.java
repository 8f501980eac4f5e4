/*
 * JPA entity holding a single numeric series value next to its generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.serie;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.validation.constraints.NotNull;

@Entity
public class Serie implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Bean Validation rejects a null series with the message "Informe a série"; any other Long
	 * value, zero or negative included, passes.
	 */
	@NotNull(message = "Informe a série")
	private Long serie;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSerie() {
		return serie;
	}

	public void setSerie(Long serie) {
		this.serie = serie;
	}
}
