/*
 * Persists a module name tied to a company: an entity with a generated id, the owning Empresa and
 * a free-text modulo string, read and written only through plain accessors.
 */
package br.com.velvonor.ecf.dominio.modelo.modulo;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Modulo implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Filled at construction from EmpresaHelper.getEmpresaLogada(); a row loaded from the database
	 * overwrites it with its stored company.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private String modulo;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getModulo() {
		return modulo;
	}

	public void setModulo(String modulo) {
		this.modulo = modulo;
	}
}
