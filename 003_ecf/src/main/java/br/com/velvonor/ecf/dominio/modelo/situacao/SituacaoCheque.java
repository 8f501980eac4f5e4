/*
 * JPA entity for a cheque status option per company, shared across companies when todasEmpresas is
 * set. tipoCheque decides which of the two status fields is in use: the emitted one or the
 * received one. isStatusInformado validates only that field. Equality and hashing go by database
 * id, as in Situacao.
 */
package br.com.velvonor.ecf.dominio.modelo.situacao;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque.StatusCheque;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido.StatusChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.cores.Cores;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.validation.constraints.AssertTrue;

import org.hibernate.validator.constraints.NotEmpty;

@Entity
public class SituacaoCheque implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * A Boolean wrapper, so a row loaded with a null value leaves this null even though new
	 * instances start true.
	 */
	private Boolean ativo = true;

	@Enumerated(EnumType.STRING)
	private Cores cor = Cores.YELLOW;

	/**
	 * Rejects null and the empty string; a string of only spaces passes this check.
	 */
	@NotEmpty(message = "Informe a descrição")
	private String descricao;

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private boolean padrao;

	/**
	 * Optional link to a general Situacao; nothing in this class requires it.
	 */
	@ManyToOne
	private Situacao situacao;

	/**
	 * Read only when tipoCheque is not CHEQUE_RECEBIDO; see isStatusInformado.
	 */
	@Enumerated(EnumType.STRING)
	private StatusCheque statusChequeEmitido;

	/**
	 * Read only when tipoCheque is CHEQUE_RECEBIDO.
	 */
	@Enumerated(EnumType.STRING)
	private StatusChequeRecebido statusChequeRecebido;

	/**
	 * New options start as emitted-cheque statuses.
	 */
	@Enumerated(EnumType.STRING)
	private TipoCheque tipoCheque = TipoCheque.CHEQUE_EMITIDO;

	private boolean todasEmpresas;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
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

	public boolean isPadrao() {
		return padrao;
	}

	public void setPadrao(boolean padrao) {
		this.padrao = padrao;
	}

	public Situacao getSituacao() {
		return situacao;
	}

	public void setSituacao(Situacao situacao) {
		this.situacao = situacao;
	}

	public StatusCheque getStatusChequeEmitido() {
		return statusChequeEmitido;
	}

	public void setStatusChequeEmitido(StatusCheque statusChequeEmitido) {
		this.statusChequeEmitido = statusChequeEmitido;
	}

	public StatusChequeRecebido getStatusChequeRecebido() {
		return statusChequeRecebido;
	}

	public void setStatusChequeRecebido(StatusChequeRecebido statusChequeRecebido) {
		this.statusChequeRecebido = statusChequeRecebido;
	}

	public TipoCheque getTipoCheque() {
		return tipoCheque;
	}

	public void setTipoCheque(TipoCheque tipoCheque) {
		this.tipoCheque = tipoCheque;
	}

	public boolean isTodasEmpresas() {
		return todasEmpresas;
	}

	public void setTodasEmpresas(boolean todasEmpresas) {
		this.todasEmpresas = todasEmpresas;
	}

	/**
	 * The dialog binds only the status of the chosen tipo, and the screens read that one.
	 */
	@AssertTrue(message = "Informe o status")
	public boolean isStatusInformado() {
		// Calling equals on the constant keeps a null tipoCheque from throwing and sends it down
		// the emitted branch. For example, CHEQUE_RECEBIDO with statusChequeRecebido null returns
		// false and validation shows "Informe o status", while a set statusChequeEmitido in that
		// case is ignored.
		return TipoCheque.CHEQUE_RECEBIDO.equals(tipoCheque) ? statusChequeRecebido != null : statusChequeEmitido != null;
	}

	/**
	 * Stored by constant name in tipoCheque; the description is text for display only.
	 */
	public enum TipoCheque {
		CHEQUE_EMITIDO("Cheque emitido"), CHEQUE_RECEBIDO("Cheque recebido");

		private final String descricao;

		private TipoCheque(String descricao) {
			this.descricao = descricao;
		}

		public String getDescricao() {
			return descricao;
		}
	}

	/**
	 * Same row, same object: a save clears the EntityManager, so the screens compare other instances of one row.
	 */
	@Override
	public int hashCode() {
		// An unsaved instance hashes to 0 and changes its hash once it gets an id, so it should go
		// into hash-based collections only after it is saved.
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
		// Unsaved instances match only themselves, because a null id makes this return false.
		return id != null && id.equals(((SituacaoCheque) obj).id);
	}
}
