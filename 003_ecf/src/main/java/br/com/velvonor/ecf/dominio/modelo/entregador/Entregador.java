/*
 * Persists an Entregador record with documents, contacts, address, Municipio and the Empresa it
 * belongs to, plus flags and an embedded Log. New instances start ativo and tied to whichever
 * Empresa EmpresaHelper reports as logged in at construction. It implements IMunicipioAutoComplete
 * by passing that interface's Municipio accessors through to the plain ones, so an autocomplete
 * widget and ordinary code edit the same field.
 */
package br.com.velvonor.ecf.dominio.modelo.entregador;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.EntregadorCustomizer;
import br.com.velvonor.ecf.telas.widgets.autocomplete.IMunicipioAutoComplete;

import java.io.Serializable;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.eclipse.persistence.annotations.Customizer;
import org.hibernate.validator.constraints.NotEmpty;

@Entity
@Customizer(EntregadorCustomizer.class)
public class Entregador implements Serializable, IMunicipioAutoComplete {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Defaults to true, so a new record counts as ativo until the flag is cleared; its getter is
	 * named getAtivo rather than isAtivo.
	 */
	private boolean ativo = true;

	private String bairro;

	private String categoriaCnh;

	private String celular;

	private String cep;

	private String cnh;

	private String complemento;

	private String cpf;

	private String email;

	/**
	 * The initialiser runs on every construction, so the Empresa is taken from
	 * EmpresaHelper.getEmpresaLogada at that moment; when a loaded row fills this field, that
	 * initial value is replaced.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private String endereco;

	@Embedded
	private Log log = new Log();

	@ManyToOne
	private Municipio municipio;

	/**
	 * Bean Validation rejects a null or empty nome with the message shown, whenever validation is
	 * run on this object.
	 */
	@NotEmpty(message = "Informe o nome")
	private String nome;

	private String numero;

	/**
	 * proprio, terceirizado and todasEmpresas are independent booleans defaulting to false;
	 * nothing in this class keeps them mutually exclusive.
	 */
	private boolean proprio;

	private String referencia;

	private String rg;

	private String telefone;

	private boolean terceirizado;

	private boolean todasEmpresas;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCategoriaCnh() {
		return categoriaCnh;
	}

	public void setCategoriaCnh(String categoriaCnh) {
		this.categoriaCnh = categoriaCnh;
	}

	public String getCelular() {
		return celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getCnh() {
		return cnh;
	}

	public void setCnh(String cnh) {
		this.cnh = cnh;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public Municipio getMunicipio() {
		return municipio;
	}

	public void setMunicipio(Municipio municipio) {
		this.municipio = municipio;
	}

	/**
	 * Delegates to getMunicipio, so both accessor pairs read and write one field.
	 */
	@Override
	public Municipio getMunicipioAutoComplete() {
		return getMunicipio();
	}

	@Override
	public void setMunicipioAutoComplete(Municipio municipio) {
		setMunicipio(municipio);
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public boolean isProprio() {
		return proprio;
	}

	public void setProprio(boolean proprio) {
		this.proprio = proprio;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public String getRg() {
		return rg;
	}

	public void setRg(String rg) {
		this.rg = rg;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public boolean isTerceirizado() {
		return terceirizado;
	}

	public void setTerceirizado(boolean terceirizado) {
		this.terceirizado = terceirizado;
	}

	public boolean isTodasEmpresas() {
		return todasEmpresas;
	}

	public void setTodasEmpresas(boolean todasEmpresas) {
		this.todasEmpresas = todasEmpresas;
	}

}
