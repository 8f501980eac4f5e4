/*
 * Persistent payment form of a fiscal document: the kind of payment, whether it is on term, its
 * installment count as text, its total and its installment rows. The installments load eagerly and
 * are saved, merged and deleted with this record. Equality and hash follow the database id.
 */
package br.com.velvonor.ecf.dominio.modelo.documentoFiscal;

import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

/**
 * Forma de pagamento de um documento fiscal de entrada; a prazo, com as parcelas (registros C140/C141 do SPED).
 */
@Entity
public class FormaPagamentoDocumentoFiscal implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private DocumentoFiscal documentoFiscal;

	/**
	 * Stored as the constant's name in a 30-character column, so a constant name longer than 30
	 * characters does not fit.
	 */
	@Enumerated(EnumType.STRING)
	@Column(length = 30)
	private FormaPagamentoEnum formaPagamento;

	@Column(columnDefinition = "boolean default false")
	private boolean prazo = false;

	/**
	 * Kept as up to three characters of text and never derived from parcelas.size(), so nothing
	 * here keeps the two in step.
	 */
	@Column(length = 3)
	private String quantidadeParcelas;

	/**
	 * Precision 13 with scale 2 allows up to 11 digits before the decimal point and two after, for
	 * example 99999999999.99.
	 */
	@Column(precision = 13, scale = 2)
	private BigDecimal valorTotal = BigDecimal.ZERO;

	/**
	 * Unidirectional: the foreign key formapagamento_id lives in the installment table and is
	 * managed from this side, and an installment removed from the list is deleted.
	 */
	@OneToMany(orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@JoinColumn(name = "formapagamento_id")
	private List<ParcelaPagamentoDocumentoFiscal> parcelas = new ArrayList<>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public DocumentoFiscal getDocumentoFiscal() {
		return documentoFiscal;
	}

	public void setDocumentoFiscal(DocumentoFiscal documentoFiscal) {
		this.documentoFiscal = documentoFiscal;
	}

	public FormaPagamentoEnum getFormaPagamento() {
		return formaPagamento;
	}

	public void setFormaPagamento(FormaPagamentoEnum formaPagamento) {
		this.formaPagamento = formaPagamento;
	}

	public boolean isPrazo() {
		return prazo;
	}

	public void setPrazo(boolean prazo) {
		this.prazo = prazo;
	}

	public String getQuantidadeParcelas() {
		return quantidadeParcelas;
	}

	public void setQuantidadeParcelas(String quantidadeParcelas) {
		this.quantidadeParcelas = quantidadeParcelas;
	}

	public BigDecimal getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(BigDecimal valorTotal) {
		this.valorTotal = valorTotal;
	}

	public List<ParcelaPagamentoDocumentoFiscal> getParcelas() {
		return parcelas;
	}

	public void setParcelas(List<ParcelaPagamentoDocumentoFiscal> parcelas) {
		this.parcelas = parcelas;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With id 5 the result is 31 * 1 + 5 = 36. An unsaved instance hashes to 31, so its hash
		// changes once the id is assigned.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FormaPagamentoDocumentoFiscal other = (FormaPagamentoDocumentoFiscal) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
