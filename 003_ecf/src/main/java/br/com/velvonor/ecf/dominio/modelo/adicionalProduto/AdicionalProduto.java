/*
 * Persisted add-on for products, tied to a company and carrying its own audit stamp. Beyond plain
 * fields it computes a line total from unit value and quantity, and it clones to a shallow copy
 * that keeps the id. Identity rests on the database id alone, so one instance equals another only
 * once both hold the same saved id.
 */
package br.com.velvonor.ecf.dominio.modelo.adicionalProduto;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.AdicionalProdutoCustomizer;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Customizer;

@Entity
@Customizer(AdicionalProdutoCustomizer.class)
public class AdicionalProduto implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	@JsonProperty
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private boolean adiciona;

	/**
	 * A wrapper, unlike the other flags, so it may be null as well as true or false.
	 */
	private Boolean adicionando;

	private boolean ativo = true;

	/**
	 * Bean validation rejects a null code with this message; the generated database id is separate
	 * from it.
	 */
	@JsonProperty
	@NotNull(message = "Informe o código")
	private Long codigo;

	@JsonProperty
	private String descricao;

	/**
	 * Field initializers run for every instance, including ones the persistence provider builds
	 * before filling in loaded values, so each construction asks EmpresaHelper for the logged-in
	 * company.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Starts non-null, so callers can set its fields without a null check.
	 */
	@Embedded
	private Log log = new Log();

	private boolean opcional;

	private BigDecimal quantidade;

	private boolean remove;

	private boolean semValor;

	private boolean todasEmpresas;

	@JsonProperty
	private BigDecimal valor = BigDecimal.ZERO;

	/**
	 * Null until atualizarValorTotal or setValorTotal is called.
	 */
	private BigDecimal valorTotal;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isAdiciona() {
		return adiciona;
	}

	public void setAdiciona(boolean adiciona) {
		this.adiciona = adiciona;
	}

	public Boolean getAdicionando() {
		return adicionando;
	}

	public void setAdicionando(Boolean adicionando) {
		this.adicionando = adicionando;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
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

	public boolean isOpcional() {
		return opcional;
	}

	public void setOpcional(boolean opcional) {
		this.opcional = opcional;
	}

	public BigDecimal getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	public boolean isRemove() {
		return remove;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

	public boolean isSemValor() {
		return semValor;
	}

	public void setSemValor(boolean semValor) {
		this.semValor = semValor;
	}

	public boolean isTodasEmpresas() {
		return todasEmpresas;
	}

	public void setTodasEmpresas(boolean todasEmpresas) {
		this.todasEmpresas = todasEmpresas;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public BigDecimal getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(BigDecimal valorTotal) {
		this.valorTotal = valorTotal;
	}

	public void atualizarValorTotal() {
		// Either factor null yields zero. Otherwise the product keeps the summed scale: 2.50 times
		// 3 is 7.50, and 2.50 times 1.000 is 2.50000.
		valorTotal = valor == null || quantidade == null ? BigDecimal.ZERO : valor.multiply(quantidade);
	}

	/**
	 * The copy a selection of adicionais changes (quantity, kind) in place of the tile's adicional. It keeps the id: it
	 * equals the adicional it was cloned from, and an item's adicional saved from it refers to that row.
	 */
	@Override
	public AdicionalProduto clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly: the clone shares the same Log and Empresa objects,
		// so changing the clone's log fields changes the original's.
		return (AdicionalProduto) super.clone();
	}

	@Override
	public int hashCode() {
		// Every unsaved instance hashes to 0, and the hash changes once an id is assigned, so an
		// instance kept in a hash set across its first save is no longer found there.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// An exact class match is required, and two distinct unsaved instances are never equal.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		return id != null && id.equals(((AdicionalProduto) obj).id);
	}
}
