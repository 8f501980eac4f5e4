/*
 * JPA entity for an insurer, scoped to a company through the empresa field and marked active,
 * default or shared across companies by three flags. The policy list is only held in memory and is
 * not stored with the row. Queries over these rows are declared in SeguradoraRepository.
 */
package br.com.velvonor.ecf.dominio.modelo.seguradora;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

@Entity
public class Seguradora implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Transient
	private List<String> apolices = Lists.newArrayList();

	/**
	 * A newly created insurer starts active.
	 */
	private boolean ativa = true;

	private String cnpj;

	/**
	 * The initializer runs on every construction, including the one the persistence provider does
	 * before loading a row; the stored value then replaces it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private String nome;

	private boolean seguradoraPadrao;

	private boolean todasEmpresas;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public List<String> getApolices() {
		return apolices;
	}

	/**
	 * Passing null here makes a later addApolice throw a NullPointerException.
	 */
	public void setApolices(List<String> apolices) {
		this.apolices = apolices;
	}

	public boolean isAtiva() {
		return ativa;
	}

	public void setAtiva(boolean ativa) {
		this.ativa = ativa;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public boolean isSeguradoraPadrao() {
		return seguradoraPadrao;
	}

	public void setSeguradoraPadrao(boolean seguradoraPadrao) {
		this.seguradoraPadrao = seguradoraPadrao;
	}

	public boolean isTodasEmpresas() {
		return todasEmpresas;
	}

	public void setTodasEmpresas(boolean todasEmpresas) {
		this.todasEmpresas = todasEmpresas;
	}

	/**
	 * Appends to whatever list is current, with no check for duplicates or null.
	 */
	public void addApolice(String apolice) {
		apolices.add(apolice);
	}
}
