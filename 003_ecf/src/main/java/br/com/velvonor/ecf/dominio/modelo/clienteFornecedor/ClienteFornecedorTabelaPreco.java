/*
 * Links a client or supplier to a price table and carries a padrao flag for each link. Equality is
 * by the pair of linked objects, so the id and the flag do not matter when lists of links are
 * compared.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ClienteFornecedorTabelaPreco implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private ClienteFornecedor clienteFornecedor;

	private boolean padrao;

	@ManyToOne
	private TabelaPreco tabelaPreco;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ClienteFornecedor getClienteFornecedor() {
		return clienteFornecedor;
	}

	public void setClienteFornecedor(ClienteFornecedor clienteFornecedor) {
		this.clienteFornecedor = clienteFornecedor;
	}

	public boolean getPadrao() {
		return padrao;
	}

	public void setPadrao(boolean padrao) {
		this.padrao = padrao;
	}

	public TabelaPreco getTabelaPreco() {
		return tabelaPreco;
	}

	public void setTabelaPreco(TabelaPreco tabelaPreco) {
		this.tabelaPreco = tabelaPreco;
	}

	/**
	 * JPA needs the no-argument constructor to build instances from rows.
	 */
	public ClienteFornecedorTabelaPreco() {
	}

	/**
	 * Links the pair and leaves padrao false.
	 */
	public ClienteFornecedorTabelaPreco(ClienteFornecedor clienteFornecedor, TabelaPreco tabelaPreco) {
		this.clienteFornecedor = clienteFornecedor;
		this.tabelaPreco = tabelaPreco;
	}

	/**
	 * The same tabela linked to the same cliente/fornecedor: the editors refuse linking it twice by contains.
	 */
	@Override
	public int hashCode() {
		// Follows the hash of both sides, which for each is its id, so the hash of a link changes
		// when an unsaved side receives its id on save.
		return Objects.hash(clienteFornecedor, tabelaPreco);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ClienteFornecedorTabelaPreco other = (ClienteFornecedorTabelaPreco) obj;
		return Objects.equals(clienteFornecedor, other.clienteFornecedor) && Objects.equals(tabelaPreco, other.tabelaPreco);
	}
}
