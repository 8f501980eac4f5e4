/*
 * Persists one note for the tax authority on a CT-e as a field name plus text, linked to its Cte
 * and a company. Only the generated id decides equality and hashing, so two unsaved notes with the
 * same content stay distinct.
 */
package br.com.velvonor.ecf.dominio.modelo.cte;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Observação de interesse do fisco (ObsFisco): nome do campo e texto.
 */
@Entity
@Table(schema = "cte")
public class ObsFiscoCte implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(length = 20)
	private String campo;

	/**
	 * Text here is capped at 60 characters in the column definition, shorter than the 160 allowed
	 * for contributor notes; nothing in the class enforces it.
	 */
	@Column(length = 60)
	private String texto;

	@ManyToOne
	private Cte cte;

	/**
	 * Filled from EmpresaHelper.getEmpresaLogada() at construction; callers may overwrite it with
	 * setEmpresa.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCampo() {
		return campo;
	}

	public void setCampo(String campo) {
		this.campo = campo;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public Cte getCte() {
		return cte;
	}

	public void setCte(Cte cte) {
		this.cte = cte;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	/**
	 * Uses id only: null gives 31, id 7 gives 31 + 7 = 38, so the value shifts when the row is
	 * first stored.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ObsFiscoCte other = (ObsFiscoCte) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
