/*
 * Persisted product kit: a header holding its own product, code, description, discount and two
 * totals, plus a list of ItemKitProduto lines it owns through cascade. Like its items, it reads
 * the internal code from its product when one is linked and copies it into the stored column
 * before each insert or update. The two totals are plain fields; nothing here sums the items into
 * them.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

@Entity
public class KitProduto implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * A new kit starts active.
	 */
	private boolean ativo = true;

	private String codigoInterno;

	private BigDecimal desconto;

	private String descricao;

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Cascade ALL carries persist, merge and remove from the kit to every item, and orphanRemoval
	 * deletes an item's row once the item leaves this list. The relation is owned by
	 * ItemKitProduto.kitProduto, so each item must point to this kit for the link to be stored.
	 */
	@OneToMany(mappedBy = "kitProduto", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ItemKitProduto> itemKit = Lists.newArrayList();

	@ManyToOne
	private Produto produto;

	/**
	 * Primitive flag, so it is false for a new kit and never null.
	 */
	private boolean todasEmpresas;

	/**
	 * Both totals start at zero and change only through their setters.
	 */
	private BigDecimal valorItens = BigDecimal.ZERO;

	private BigDecimal valorKit = BigDecimal.ZERO;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public String getCodigoInterno() {
		return produto == null ? codigoInterno : produto.getCodigoInterno();
	}

	/**
	 * Runs before insert and before update. When produto is set, it overwrites the field with that
	 * product's code, so setCodigoInterno only sticks for a kit without a product.
	 */
	@PrePersist
	@PreUpdate
	private void atualizarCodigoInterno() {
		codigoInterno = getCodigoInterno();
	}

	public void setCodigoInterno(String codigoInterno) {
		this.codigoInterno = codigoInterno;
	}

	public BigDecimal getDesconto() {
		return desconto;
	}

	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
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

	public List<ItemKitProduto> getItemKit() {
		return itemKit;
	}

	public void setItemKit(List<ItemKitProduto> itemKit) {
		this.itemKit = itemKit;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public boolean isTodasEmpresas() {
		return todasEmpresas;
	}

	public void setTodasEmpresas(boolean todasEmpresas) {
		this.todasEmpresas = todasEmpresas;
	}

	public BigDecimal getValorItens() {
		return valorItens;
	}

	public void setValorItens(BigDecimal valorItens) {
		this.valorItens = valorItens;
	}

	public BigDecimal getValorKit() {
		return valorKit;
	}

	public void setValorKit(BigDecimal valorKit) {
		this.valorKit = valorKit;
	}
}
