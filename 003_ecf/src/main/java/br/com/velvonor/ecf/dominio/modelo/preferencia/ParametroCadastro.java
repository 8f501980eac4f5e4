/*
 * A JPA entity tied to an Empresa that holds one boolean flag for each kind of registry named in
 * its fields, such as clients, employees, departments, brands, vehicles and drivers. The field
 * initializers apply to a new instance before any stored values are set: the employee flag starts
 * true and every other flag starts false. Equality and hashing depend only on the
 * database-generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.preferencia;

import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * No table or column names are given, so JPA's default naming decides them.
 */
@Entity
public class ParametroCadastro implements Serializable {

	/**
	 * Fixed so that the serialization version check does not change when the class is recompiled.
	 */
	private static final long serialVersionUID = -7458787005143281059L;
	
	/**
	 * The database identity column assigns this on insert, so it is null until the entity is
	 * persisted. equals and hashCode both read it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	/**
	 * The Boolean wrapper flags accept null through their setters, which replaces the default.
	 * Unboxing a null getter result then throws NullPointerException.
	 */
	@Column
	private Boolean todasEmpresasCliente = false;
	
	/**
	 * The only flag whose default is true.
	 */
	@Column
	private Boolean todasEmpresasFuncionario = true;
	
	@Column
	private Boolean todasEmpresasDepartamento = false;
	
	@Column
	private Boolean todasEmpresasSubdepartamento = false;
	
	@Column
	private Boolean todasEmpresasMarca = false;
	
	@Column
	private Boolean todasEmpresasOrigem = false;
	
	@Column
	private Boolean todasEmpresasServico = false;
	
	/**
	 * A primitive boolean, unlike most flags here, so it can never hold null.
	 */
	@Column
	private boolean todasEmpresasNatureza = false;
	
	@Column
	private Boolean todasEmpresasGrupoDespesaReceita = false;
	
	@Column
	private Boolean todasEmpresasVeiculo = false;
	
	@Column
	private Boolean todasEmpresasMotorista = false;
	
	@Column
	private Boolean todasEmpresasTerceiro = false;
	
	/**
	 * Also primitive, and it is read through isTodasEmpresasAdicionalProduto rather than a get
	 * method.
	 */
	@Column
	private boolean todasEmpresasAdicionalProduto =	false;
	
	@Column
	private Boolean todasEmpresasEntregadores = false;
	
	/**
	 * The mapping is many-to-one, so it does not itself stop several rows from referencing the
	 * same Empresa.
	 */
	@ManyToOne
	private Empresa empresa;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean getTodasEmpresasCliente() {
		return todasEmpresasCliente;
	}

	public void setTodasEmpresasCliente(Boolean todasEmpresasCliente) {
		this.todasEmpresasCliente = todasEmpresasCliente;
	}

	public Boolean getTodasEmpresasFuncionario() {
		return todasEmpresasFuncionario;
	}

	public void setTodasEmpresasFuncionario(Boolean todasEmpresasFuncionario) {
		this.todasEmpresasFuncionario = todasEmpresasFuncionario;
	}

	public Boolean getTodasEmpresasDepartamento() {
		return todasEmpresasDepartamento;
	}

	public void setTodasEmpresasDepartamento(Boolean todasEmpresasDepartamento) {
		this.todasEmpresasDepartamento = todasEmpresasDepartamento;
	}

	public Boolean getTodasEmpresasSubdepartamento() {
		return todasEmpresasSubdepartamento;
	}

	public void setTodasEmpresasSubdepartamento(Boolean todasEmpresasSubdepartamento) {
		this.todasEmpresasSubdepartamento = todasEmpresasSubdepartamento;
	}

	public Boolean getTodasEmpresasMarca() {
		return todasEmpresasMarca;
	}

	public void setTodasEmpresasMarca(Boolean todasEmpresasMarca) {
		this.todasEmpresasMarca = todasEmpresasMarca;
	}

	public Boolean getTodasEmpresasOrigem() {
		return todasEmpresasOrigem;
	}

	public void setTodasEmpresasOrigem(Boolean todasEmpresasOrigem) {
		this.todasEmpresasOrigem = todasEmpresasOrigem;
	}

	public Boolean getTodasEmpresasServico() {
		return todasEmpresasServico;
	}

	public void setTodasEmpresasServico(Boolean todasEmpresasServico) {
		this.todasEmpresasServico = todasEmpresasServico;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public boolean getTodasEmpresasNatureza() {
		return todasEmpresasNatureza;
	}

	public void setTodasEmpresasNatureza(boolean todasEmpresasNatureza) {
		this.todasEmpresasNatureza = todasEmpresasNatureza;
	}

	public Boolean getTodasEmpresasGrupoDespesaReceita() {
		return todasEmpresasGrupoDespesaReceita;
	}

	public void setTodasEmpresasGrupoDespesaReceita(Boolean todasEmpresasGrupoDespesaReceita) {
		this.todasEmpresasGrupoDespesaReceita = todasEmpresasGrupoDespesaReceita;
	}

	public Boolean getTodasEmpresasVeiculo() {
		return todasEmpresasVeiculo;
	}

	public void setTodasEmpresasVeiculo(Boolean todasEmpresasVeiculo) {
		this.todasEmpresasVeiculo = todasEmpresasVeiculo;
	}

	public Boolean getTodasEmpresasMotorista() {
		return todasEmpresasMotorista;
	}

	public void setTodasEmpresasMotorista(Boolean todasEmpresasMotorista) {
		this.todasEmpresasMotorista = todasEmpresasMotorista;
	}

	public Boolean getTodasEmpresasTerceiro() {
		return todasEmpresasTerceiro;
	}

	public void setTodasEmpresasTerceiro(Boolean todasEmpresasTerceiro) {
		this.todasEmpresasTerceiro = todasEmpresasTerceiro;
	}

	public Boolean getTodasEmpresasEntregadores() {
		return todasEmpresasEntregadores;
	}

	public void setTodasEmpresasEntregadores(Boolean todasEmpresasEntregadores) {
		this.todasEmpresasEntregadores = todasEmpresasEntregadores;
	}

	public boolean isTodasEmpresasAdicionalProduto() {
		return todasEmpresasAdicionalProduto;
	}

	public void setTodasEmpresasAdicionalProduto(
			boolean todasEmpresasAdicionalProduto) {
		this.todasEmpresasAdicionalProduto = todasEmpresasAdicionalProduto;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Gives 31 when id is null and 31 + id.hashCode() otherwise; for id 5L that is 36. The
		// value changes when the id is assigned on insert, so an unsaved instance put in a hash
		// set is not found there after it is saved.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so an instance of a subclass never equals this one, even
		// with the same id.
		if (getClass() != obj.getClass())
			return false;
		ParametroCadastro other = (ParametroCadastro) obj;
		// Two instances that both lack an id count as equal, so unsaved entities cannot be told
		// apart by equals.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
