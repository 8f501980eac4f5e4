/*
 * Records which label-printing option a company uses. The company comes from
 * EmpresaHelper.getEmpresaLogada() at construction, and the option is an enum.
 */
package br.com.velvonor.ecf.dominio.modelo.preferencia;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ImpressaoEtiqueta implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * The option is stored by constant name. Renaming a constant leaves existing rows that no
	 * longer match, while reordering the constants is harmless.
	 */
	@Enumerated(EnumType.STRING)
	private ImpressaoEtiquetaEnum etiqueta;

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

	public ImpressaoEtiquetaEnum getEtiqueta() {
		return etiqueta;
	}

	public void setEtiqueta(ImpressaoEtiquetaEnum etiqueta) {
		this.etiqueta = etiqueta;
	}
}
