/*
 * JPA entity for a service subcode that belongs to one ServicoNfse and carries its own
 * description.
 */
package br.com.velvonor.ecf.dominio.modelo.servico;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class SubServicoNfse implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String codigoSubServico;

	private String descricaoServico;

	/**
	 * Many subcodes can share one parent service; the foreign key is kept in this table.
	 */
	@ManyToOne
	private ServicoNfse servicoNfse;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCodigoSubServico() {
		return codigoSubServico;
	}

	public void setCodigoSubServico(String codigoSubServico) {
		this.codigoSubServico = codigoSubServico;
	}

	public String getDescricaoServico() {
		return descricaoServico;
	}

	public void setDescricaoServico(String descricaoServico) {
		this.descricaoServico = descricaoServico;
	}

	public ServicoNfse getServicoNfse() {
		return servicoNfse;
	}

	public void setServicoNfse(ServicoNfse servicoNfse) {
		this.servicoNfse = servicoNfse;
	}

	/**
	 * Uses the subcode, not the parent's code, for example 101.01 and Suporte give "101.01 -
	 * Suporte"; null parts show as "null".
	 */
	public String getCodigoDescricaoServico() {
		return codigoSubServico + " - " + descricaoServico;
	}
}
