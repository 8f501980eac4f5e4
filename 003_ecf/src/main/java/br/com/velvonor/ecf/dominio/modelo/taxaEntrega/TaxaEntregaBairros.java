/*
 * JPA entity for one district, with its town, that belongs to a TaxaEntrega; this side holds the
 * foreign key of that relationship.
 */
package br.com.velvonor.ecf.dominio.modelo.taxaEntrega;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class TaxaEntregaBairros implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Free text, so the same district typed with different spelling or case becomes a separate
	 * row.
	 */
	private String bairro;

	@ManyToOne
	private Municipio municipio;

	/**
	 * The owning side of TaxaEntrega.bairros; only the value set here is written to the foreign
	 * key.
	 */
	@ManyToOne
	private TaxaEntrega taxaEntrega;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public Municipio getMunicipio() {
		return municipio;
	}

	public void setMunicipio(Municipio municipio) {
		this.municipio = municipio;
	}

	public TaxaEntrega getTaxaEntrega() {
		return taxaEntrega;
	}

	public void setTaxaEntrega(TaxaEntrega taxaEntrega) {
		this.taxaEntrega = taxaEntrega;
	}
}
