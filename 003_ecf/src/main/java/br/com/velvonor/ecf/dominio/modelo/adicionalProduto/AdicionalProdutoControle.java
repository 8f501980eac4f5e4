/*
 * Persistent JPA row linking an AdicionalProduto to a Produto or a Departamento, with an opcional
 * flag and the Empresa it belongs to. It has only getters and setters with no checks, so nothing
 * here requires either link to be set or stops both from being set.
 */
package br.com.velvonor.ecf.dominio.modelo.adicionalProduto;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class AdicionalProdutoControle implements Serializable {

	private static final long serialVersionUID = 1L;

	@JsonProperty
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@JsonProperty
	@ManyToOne
	private AdicionalProduto adicional;

	@ManyToOne
	private Departamento departamento;

	/**
	 * Filled from EmpresaHelper.getEmpresaLogada() whenever an instance is constructed, including
	 * when the JPA provider builds one to load a row; the stored value then replaces it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Primitive, so an unset flag reads as false rather than null.
	 */
	@JsonProperty
	private boolean opcional;

	@ManyToOne
	private Produto produto;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public AdicionalProduto getAdicional() {
		return adicional;
	}

	public void setAdicional(AdicionalProduto adicional) {
		this.adicional = adicional;
	}

	public Departamento getDepartamento() {
		return departamento;
	}

	public void setDepartamento(Departamento departamento) {
		this.departamento = departamento;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public boolean isOpcional() {
		return opcional;
	}

	public void setOpcional(boolean opcional) {
		this.opcional = opcional;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}
}
