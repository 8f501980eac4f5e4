/*
 * JPA entity joining a Produto to a TabelaPreco, with a padrao flag on the link. Equality and
 * hashing use only the produto and tabelaPreco pair and ignore id and padrao. As a result, a saved
 * link and a new unsaved one for the same pair compare equal.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ProdutoTabelaPreco implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private boolean padrao;

	@ManyToOne
	private Produto produto;

	@ManyToOne
	private TabelaPreco tabelaPreco;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean getPadrao() {
		return padrao;
	}

	public void setPadrao(boolean padrao) {
		this.padrao = padrao;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public TabelaPreco getTabelaPreco() {
		return tabelaPreco;
	}

	public void setTabelaPreco(TabelaPreco tabelaPreco) {
		this.tabelaPreco = tabelaPreco;
	}

	public ProdutoTabelaPreco() {
	}

	/**
	 * Leaves padrao false and id null until the entity is persisted.
	 */
	public ProdutoTabelaPreco(Produto produto, TabelaPreco tabelaPreco) {
		this.produto = produto;
		this.tabelaPreco = tabelaPreco;
	}

	/**
	 * The same tabela linked to the same produto: the editors refuse linking it twice by contains.
	 */
	@Override
	public int hashCode() {
		// Objects.hash accepts null members, so a link with either side unset still hashes. If
		// produto or tabelaPreco changes while the object sits in a HashSet, it stays in the
		// bucket of its old hash and lookups stop finding it.
		return Objects.hash(produto, tabelaPreco);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ProdutoTabelaPreco other = (ProdutoTabelaPreco) obj;
		return Objects.equals(produto, other.produto) && Objects.equals(tabelaPreco, other.tabelaPreco);
	}
}
