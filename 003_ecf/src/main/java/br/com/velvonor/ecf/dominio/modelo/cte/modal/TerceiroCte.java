/*
 * Stores a vehicle owner other than the issuing company as a JPA entity in table cte.terceiro,
 * covering a person or a company in one record: tipoRegistro picks which, cpfCnpj holds either
 * document, and nome or razaoSocial carry the name. It also keeps the RNTRC, tipoProprietario
 * code, address, contact, flags, owning company and an embedded Log. Display helpers build text
 * from nome, cpfCnpj and rntrc, and equality and hashing use only the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.modal;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.TerceiroCteCustomizer;

import org.eclipse.persistence.annotations.Customizer;
import org.hibernate.validator.constraints.NotEmpty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Proprietário de veículo que não é a empresa emitente; excluir só o desativa (TerceiroCteCustomizer).
 */
@Entity
@Table(schema = "cte", name = "terceiro")
@Customizer(TerceiroCteCustomizer.class)
public class TerceiroCte implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * F pessoa física, J pessoa jurídica.
	 */
	@Column(length = 1)
	private String tipoRegistro = "F";

	@Column(length = 60)
	private String nome;

	@Column(length = 60)
	private String razaoSocial;

	/**
	 * Starts null, so bean validation rejects a new record until a CPF or CNPJ is set; one
	 * 14-character column serves both.
	 */
	@Column(length = 14)
	@NotEmpty(message = "Informe o CPF/CNPJ do terceiro")
	private String cpfCnpj;

	@Column(length = 14)
	private String inscricaoEstadual;

	/**
	 * New records start with isento true and no inscricaoEstadual.
	 */
	@Column
	private Boolean isento = true;

	/**
	 * Same 8-character limit as ModalRodoviario.rntrc.
	 */
	@Column(length = 8)
	private String rntrc;

	/**
	 * 0 TAC agregado, 1 TAC independente, 2 outros (tpProp).
	 */
	@Column
	private Integer tipoProprietario = 0;

	@Column(length = 60)
	private String endereco;

	@Column(length = 10)
	private String numero;

	@Column(length = 60)
	private String bairro;

	@Column(length = 60)
	private String complemento;

	@Column(length = 8)
	private String cep;

	@ManyToOne
	private Municipio municipio;

	@Column(length = 14)
	private String telefone;

	@Column(length = 60)
	private String email;

	/**
	 * New records start with ativo true and todasEmpresas false.
	 */
	@Column
	private Boolean ativo = true;

	@Column
	private Boolean todasEmpresas = false;

	/**
	 * Set at construction from EmpresaHelper.getEmpresaLogada(), so a new record belongs to
	 * whatever company that call returns unless setEmpresa is called.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * A fresh Log is created for every instance, so getLog returns non-null unless setLog(null)
	 * was called.
	 */
	@Embedded
	private Log log = new Log();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTipoRegistro() {
		return tipoRegistro;
	}

	public void setTipoRegistro(String tipoRegistro) {
		this.tipoRegistro = tipoRegistro;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getInscricaoEstadual() {
		return inscricaoEstadual;
	}

	public void setInscricaoEstadual(String inscricaoEstadual) {
		this.inscricaoEstadual = inscricaoEstadual;
	}

	public Boolean getIsento() {
		return isento;
	}

	public void setIsento(Boolean isento) {
		this.isento = isento;
	}

	public String getRntrc() {
		return rntrc;
	}

	public void setRntrc(String rntrc) {
		this.rntrc = rntrc;
	}

	public Integer getTipoProprietario() {
		return tipoProprietario;
	}

	public void setTipoProprietario(Integer tipoProprietario) {
		this.tipoProprietario = tipoProprietario;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public Municipio getMunicipio() {
		return municipio;
	}

	public void setMunicipio(Municipio municipio) {
		this.municipio = municipio;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}

	public Boolean getTodasEmpresas() {
		return todasEmpresas;
	}

	public void setTodasEmpresas(Boolean todasEmpresas) {
		this.todasEmpresas = todasEmpresas;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	/**
	 * Only the exact upper-case "J" counts: "j", "F", any other value and null all return false,
	 * so a new record is not a company until setTipoRegistro("J") is called.
	 */
	public boolean isPessoaJuridica() {
		return "J".equals(tipoRegistro);
	}

	/**
	 * Uses cpfCnpj for both record types and never razaoSocial; with no null checks, nome null and
	 * cpfCnpj 1 give "null - 1".
	 */
	public String getNomeCpf() {
		return nome + " - " + cpfCnpj;
	}

	/**
	 * Appends the RNTRC to getNomeCpf: nome A, cpfCnpj 1 and rntrc null give "A - 1 - RNTRC:
	 * null".
	 */
	public String getNomeCpfRntrc() {
		return getNomeCpf() + " - RNTRC: " + rntrc;
	}


	/**
	 * Unsaved records all hash to 31; id 5 gives 31 + 5 = 36.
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
		TerceiroCte other = (TerceiroCte) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
