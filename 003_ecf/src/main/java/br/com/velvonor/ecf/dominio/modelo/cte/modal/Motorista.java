/*
 * Stores a driver's registration (identity documents, CNH data, address, contact, flags and owning
 * company) as a JPA entity in the cte schema, with audit data in an embedded Log. It implements
 * IMunicipioAutoComplete by reading and writing the same municipio field as getMunicipio. The
 * inverse list of linked vehicles feeds two helpers that flatten it together with the vehicles
 * linked to each entry. A MotoristaCustomizer is attached to the mapping, and equality and hashing
 * rest on the generated id only.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.modal;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.MotoristaCustomizer;
import br.com.velvonor.ecf.telas.widgets.autocomplete.IMunicipioAutoComplete;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.persistence.annotations.Customizer;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * Motorista (condutor) dos veículos do CT-e e do MDF-e; veiculosVinculado são os veículos de tração dele.
 */
@Entity
@Customizer(MotoristaCustomizer.class)
@Table(schema = "cte")
public class Motorista implements Serializable, IMunicipioAutoComplete {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(length = 60)
	private String nome;

	@Column(length = 11)
	@NotEmpty(message = "O CPF do motorista não foi informado")
	private String cpf = "";

	@Column(length = 20)
	private String rg;

	@Column(length = 11)
	private String cnh;

	@Column(length = 2)
	private String categoriaCnh;

	@Temporal(TemporalType.DATE)
	private Date dataVencimentoCnh;

	@Temporal(TemporalType.DATE)
	private Date dataAdmissao;

	@Temporal(TemporalType.DATE)
	private Date dataDeNascimento;

	@Column
	private Integer pontuacao;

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

	@Column(length = 500)
	private String observacao;

	/**
	 * Inverse side of VeiculoCte.motorista with no cascade: changing this list alone does not
	 * change which driver a vehicle points to in the database; set that field on the vehicle and
	 * save it.
	 */
	@OneToMany(mappedBy = "motorista")
	private List<VeiculoCte> veiculosVinculado = Lists.newArrayList();

	/**
	 * New drivers start with ativo true and todasEmpresas false.
	 */
	@Column
	private Boolean ativo = true;

	@Column
	private Boolean todasEmpresas = false;

	/**
	 * Set at construction from EmpresaHelper.getEmpresaLogada(), so a new driver belongs to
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

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	/**
	 * Concatenates without null checks: nome null and cpf 123 give "null - 123".
	 */
	public String getNomeCpf() {
		return nome + " - " + cpf;
	}

	public String getRg() {
		return rg;
	}

	public void setRg(String rg) {
		this.rg = rg;
	}

	public String getCnh() {
		return cnh;
	}

	public void setCnh(String cnh) {
		this.cnh = cnh;
	}

	public String getCategoriaCnh() {
		return categoriaCnh;
	}

	public void setCategoriaCnh(String categoriaCnh) {
		this.categoriaCnh = categoriaCnh;
	}

	public Date getDataVencimentoCnh() {
		return dataVencimentoCnh;
	}

	public void setDataVencimentoCnh(Date dataVencimentoCnh) {
		this.dataVencimentoCnh = dataVencimentoCnh;
	}

	public Date getDataAdmissao() {
		return dataAdmissao;
	}

	public void setDataAdmissao(Date dataAdmissao) {
		this.dataAdmissao = dataAdmissao;
	}

	public Date getDataDeNascimento() {
		return dataDeNascimento;
	}

	public void setDataDeNascimento(Date dataDeNascimento) {
		this.dataDeNascimento = dataDeNascimento;
	}

	public Integer getPontuacao() {
		return pontuacao;
	}

	public void setPontuacao(Integer pontuacao) {
		this.pontuacao = pontuacao;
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

	/**
	 * O município escolhido no campo com autocompletar é o próprio município do cadastro.
	 */
	@Override
	public Municipio getMunicipioAutoComplete() {
		return municipio;
	}

	/**
	 * Writes the same field as setMunicipio, so whichever of the two runs last decides the stored
	 * municipality.
	 */
	@Override
	public void setMunicipioAutoComplete(Municipio municipio) {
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

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public List<VeiculoCte> getVeiculosVinculado() {
		return veiculosVinculado;
	}

	public void setVeiculosVinculado(List<VeiculoCte> veiculosVinculado) {
		this.veiculosVinculado = veiculosVinculado;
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
	 * Os veículos de tração ligados ao motorista e os reboques ligados a eles.
	 */
	public List<VeiculoCte> getAllVeiculosVinculado() {
		// Builds a new list on each call, each directly linked vehicle followed by that vehicle's
		// own linked vehicles. T1 linked to R1 and T2 linked to R1 give [T1, R1, T2, R1], so a
		// vehicle reachable twice appears twice. addAll throws NullPointerException if a vehicle's
		// getVeiculosVinculado() returns null.
		List<VeiculoCte> todos = Lists.newArrayList();
		for (VeiculoCte veiculo : veiculosVinculado) {
			todos.add(veiculo);
			todos.addAll(veiculo.getVeiculosVinculado());
		}
		return todos;
	}

	/**
	 * Same walk as getAllVeiculosVinculado but leaves out the directly linked vehicles: for the
	 * example there it returns [R1, R1]. A driver with no linked vehicles gets an empty list.
	 */
	public List<VeiculoCte> getAllVeiculosReboqueVinculado() {
		List<VeiculoCte> reboques = Lists.newArrayList();
		for (VeiculoCte veiculo : veiculosVinculado) {
			reboques.addAll(veiculo.getVeiculosVinculado());
		}
		return reboques;
	}

	/**
	 * Also serves as toString, so anything printing a driver shows "nome - CPF: cpf", with "null"
	 * for a missing part.
	 */
	public String getDadosMotorista() {
		return nome + " - CPF: " + cpf;
	}

	@Override
	public String toString() {
		return getDadosMotorista();
	}


	/**
	 * Unsaved drivers all hash to 31; id 12 gives 31 + 12 = 43.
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
		Motorista other = (Motorista) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
