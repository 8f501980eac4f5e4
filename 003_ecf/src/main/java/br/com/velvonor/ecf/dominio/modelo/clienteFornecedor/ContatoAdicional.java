/*
 * An extra contact of a client or supplier, with name, e-mail and telephone, stored as its own
 * row.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ContatoAdicional implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Owning side of ClienteFornecedor.contatosAdicionais: this field's foreign key is what ties
	 * the contact to its record, so it must be set for the contact to stay attached after saving.
	 */
	@ManyToOne
	private ClienteFornecedor clienteFornecedor;

	private String email;

	private String nome;

	private String telefone;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getTelefone() {
		// Consulted in list order only when the record has neither a mobile nor a landline number.
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}
}
