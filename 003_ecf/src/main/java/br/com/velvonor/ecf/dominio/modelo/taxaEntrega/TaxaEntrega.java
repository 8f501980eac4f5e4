/*
 * JPA entity for a delivery fee: a named value for a company that owns a list of districts through
 * TaxaEntregaBairros. Changes to the list are saved along with the fee, and rows taken out of it
 * are deleted. getDescricaoValor produces the label shown for a fee.
 */
package br.com.velvonor.ecf.dominio.modelo.taxaEntrega;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

@Entity
public class TaxaEntrega implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private boolean ativo = true;

	/**
	 * mappedBy puts the foreign key on TaxaEntregaBairros.taxaEntrega, so each child needs
	 * setTaxaEntrega called or its link stays null. CascadeType.ALL and orphanRemoval mean
	 * persisting the fee persists its districts, and removing one from this list deletes that row.
	 */
	@OneToMany(mappedBy = "taxaEntrega", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<TaxaEntregaBairros> bairros = Lists.newArrayList();

	/**
	 * A business code kept apart from the generated id; nothing here assigns it or checks that it
	 * is unique.
	 */
	private Long codigo;

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private String nome;

	private boolean padrao;

	/**
	 * May be null; getDescricaoValor then shows zero.
	 */
	private BigDecimal valor;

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

	public List<TaxaEntregaBairros> getBairros() {
		return bairros;
	}

	public void setBairros(List<TaxaEntregaBairros> bairros) {
		this.bairros = bairros;
	}

	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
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

	public boolean isPadrao() {
		return padrao;
	}

	public void setPadrao(boolean padrao) {
		this.padrao = padrao;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public String getDescricaoValor() {
		// Formats with the JVM's default locale, so the symbol and separators follow that setting;
		// for example, nome Centro and valor 5 under pt-BR give something like "Centro - R$ 5,00".
		// A null nome appears as "null".
		return nome + " - " + NumberFormat.getCurrencyInstance().format(valor == null ? BigDecimal.ZERO : valor);
	}
}
