/*
 * JPA entity for a configurable status, per company, that wraps a Status value with a description,
 * a color, a default flag and an optional file type. Equality and hashing go by the database id,
 * so two instances loaded separately for the same row match in lists and sets.
 */
package br.com.velvonor.ecf.dominio.modelo.situacao;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cores.Cores;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

@Entity
public class Situacao implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Stored by constant name; new instances start yellow.
	 */
	@Enumerated(EnumType.STRING)
	private Cores cor = Cores.YELLOW;

	private String descricao;

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * A primitive boolean read through getSituacaoPadrao instead of an is-prefixed getter.
	 */
	private boolean situacaoPadrao;

	/**
	 * Bean Validation rejects a save without a status, showing "Informe o status".
	 */
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe o status")
	private Status status;

	/**
	 * Plain text, unlike the enum fields beside it, so it is stored as given without any check
	 * against a set of values.
	 */
	private String statusChequeRecebido;

	/**
	 * Stored by constant name; null when no file type is chosen.
	 */
	@Enumerated(EnumType.STRING)
	private TipoArquivoEnum tipoArquivo;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Cores getCor() {
		return cor;
	}

	public void setCor(Cores cor) {
		this.cor = cor;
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

	public boolean getSituacaoPadrao() {
		return situacaoPadrao;
	}

	public void setSituacaoPadrao(boolean situacaoPadrao) {
		this.situacaoPadrao = situacaoPadrao;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getStatusChequeRecebido() {
		return statusChequeRecebido;
	}

	public void setStatusChequeRecebido(String statusChequeRecebido) {
		this.statusChequeRecebido = statusChequeRecebido;
	}

	public TipoArquivoEnum getTipoArquivo() {
		return tipoArquivo;
	}

	public void setTipoArquivo(TipoArquivoEnum tipoArquivo) {
		this.tipoArquivo = tipoArquivo;
	}

	/**
	 * Same row, same situation: a save clears the EntityManager, so the situation of a document
	 * loaded before it is another instance than the ones a screen lists afterwards.
	 */
	@Override
	public int hashCode() {
		// An unsaved instance hashes to 0 and changes its hash once an id is assigned, so it
		// should be put in a hash-based set or map only after it is saved.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Two different unsaved instances are never equal, because a null id returns false here.
		return id != null && id.equals(((Situacao) obj).id);
	}
}
