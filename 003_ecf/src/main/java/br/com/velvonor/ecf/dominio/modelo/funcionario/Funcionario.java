/*
 * JPA entity for an employee record with personal, contact, address, contract and pay fields, and
 * EclipseLink customization from FuncionarioCustomizer. A new instance starts active, with an
 * empty clientes list, a fresh embedded Log, and the company that EmpresaHelper.getEmpresaLogada()
 * returns at construction time. Most members are plain accessors. The municipality is reachable
 * both through its own accessors and through the IMunicipioAutoComplete pair, which write the same
 * field. getCodigoNome joins id and nome into one label.
 */
package br.com.velvonor.ecf.dominio.modelo.funcionario;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.FuncionarioCustomizer;
import br.com.velvonor.ecf.telas.widgets.autocomplete.IMunicipioAutoComplete;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Customizer;
import org.hibernate.validator.constraints.NotEmpty;

@Entity
@Customizer(FuncionarioCustomizer.class)
public class Funcionario implements Serializable, IMunicipioAutoComplete {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Primitive and true by default, so a new employee is active until setAtivo(false) is called;
	 * unlike recebeVale it can never be null.
	 */
	private boolean ativo = true;

	private String bairro;

	private String cargo;

	private String celular;

	private String cep;

	/**
	 * Inverse side of the link owned by ClienteFornecedor.funcionario. Adding or removing entries
	 * here alone does not change the stored relation; the client's funcionario field must be set
	 * for that.
	 */
	@OneToMany(mappedBy = "funcionario")
	private List<ClienteFornecedor> clientes = Lists.newArrayList();

	private BigDecimal comissao;

	private String complemento;

	private String cpf;

	/**
	 * Stored as TIMESTAMP, so dataEntrada, dataNascimento and dataSaida all keep a time of day as
	 * well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataEntrada;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataNascimento;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataSaida;

	private String email;

	/**
	 * Assigned from EmpresaHelper.getEmpresaLogada() on every construction; when a row is loaded,
	 * the stored company replaces that default.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private String endereco;

	private String funcao;

	/**
	 * Transient, so it is never written to the table and is null on any instance loaded from the
	 * database until setIntegracaoProVendas is called.
	 */
	@Transient
	private JsonObject integracaoProVendas;

	private BigDecimal limiteVale;

	/**
	 * Embedded, so the Log's columns live in this entity's table; each instance gets its own Log
	 * object.
	 */
	@Embedded
	private Log log = new Log();

	@ManyToOne
	private Municipio municipio;

	/**
	 * Bean Validation rejects a null or empty nome with the given message.
	 */
	@NotEmpty(message = "Informe o nome do funcionário")
	private String nome;

	private String numero;

	private String observacoes;

	private BigDecimal percentualInss;

	/**
	 * A Boolean wrapper, so unlike ativo it can be null when it was never set.
	 */
	private Boolean recebeVale;

	private String referencia;

	private String rg;

	private BigDecimal salario;

	private String sexo;

	private String telefone;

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

	public String getCargo() {
		return cargo;
	}

	public void setCargo(String cargo) {
		this.cargo = cargo;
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

	public List<ClienteFornecedor> getClientes() {
		// Returns the live list, not a copy, so changes made through it affect this entity
		// directly.
		return clientes;
	}

	public void setClientes(List<ClienteFornecedor> clientes) {
		this.clientes = clientes;
	}

	public BigDecimal getComissao() {
		return comissao;
	}

	public void setComissao(BigDecimal comissao) {
		this.comissao = comissao;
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

	public Date getDataEntrada() {
		return dataEntrada;
	}

	public void setDataEntrada(Date dataEntrada) {
		this.dataEntrada = dataEntrada;
	}

	public Date getDataNascimento() {
		return dataNascimento;
	}

	public void setDataNascimento(Date dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	public Date getDataSaida() {
		return dataSaida;
	}

	public void setDataSaida(Date dataSaida) {
		this.dataSaida = dataSaida;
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

	public String getFuncao() {
		return funcao;
	}

	public void setFuncao(String funcao) {
		this.funcao = funcao;
	}

	public JsonObject getIntegracaoProVendas() {
		return integracaoProVendas;
	}

	public void setIntegracaoProVendas(JsonObject integracaoProVendas) {
		this.integracaoProVendas = integracaoProVendas;
	}

	public BigDecimal getLimiteVale() {
		return limiteVale;
	}

	public void setLimiteVale(BigDecimal limiteVale) {
		this.limiteVale = limiteVale;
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

	@Override
	public Municipio getMunicipioAutoComplete() {
		// Both auto-complete methods read and write the same municipio field as getMunicipio and
		// setMunicipio, so the widget and the plain accessors always agree.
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

	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	public BigDecimal getPercentualInss() {
		return percentualInss;
	}

	public void setPercentualInss(BigDecimal percentualInss) {
		this.percentualInss = percentualInss;
	}

	public Boolean getRecebeVale() {
		return recebeVale;
	}

	public void setRecebeVale(Boolean recebeVale) {
		this.recebeVale = recebeVale;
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

	public BigDecimal getSalario() {
		return salario;
	}

	public void setSalario(BigDecimal salario) {
		this.salario = salario;
	}

	public String getSexo() {
		return sexo;
	}

	public void setSexo(String sexo) {
		this.sexo = sexo;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public boolean isTodasEmpresas() {
		return todasEmpresas;
	}

	public void setTodasEmpresas(boolean todasEmpresas) {
		this.todasEmpresas = todasEmpresas;
	}

	public String getCodigoNome() {
		// Concatenates id and nome: id 7 and nome Ana give "7 - Ana", while an unsaved employee
		// with a null id gives "null - Ana".
		return id + " - " + nome;
	}
}
