/*
 * A dependent person of a client or supplier, with name, CPF and birth date, saved and deleted
 * through the owner's dependentes list.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class Dependente implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Owning side of the mappedBy relation, so it must point to the owner or the row is saved
	 * without a link.
	 */
	@ManyToOne
	private ClienteFornecedor clienteFornecedor;

	private String cpf;

	/**
	 * Stored as a timestamp, so a time of day is kept along with the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataNascimento;

	private String nome;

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

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public Date getDataNascimento() {
		return dataNascimento;
	}

	public void setDataNascimento(Date dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}
