/*
 * JPA entity for a service code with its description, used for NFS-e; SubServicoNfse points to it
 * and adds a subcode.
 */
package br.com.velvonor.ecf.dominio.modelo.servico;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class ServicoNfse implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String codigoServico;

	private String descricaoServico;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCodigoServico() {
		return codigoServico;
	}

	public void setCodigoServico(String codigoServico) {
		this.codigoServico = codigoServico;
	}

	public String getDescricaoServico() {
		return descricaoServico;
	}

	public void setDescricaoServico(String descricaoServico) {
		this.descricaoServico = descricaoServico;
	}

	/**
	 * Joins code and description with " - ", for example 101 and Consultoria give "101 -
	 * Consultoria"; a null part appears as the text "null".
	 */
	public String getCodigoDescricaoServico() {
		return codigoServico + " - " + descricaoServico;
	}
}
