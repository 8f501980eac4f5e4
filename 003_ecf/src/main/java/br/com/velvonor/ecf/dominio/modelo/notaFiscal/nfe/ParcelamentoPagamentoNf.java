/*
 * JPA entity for one installment of an NF-e payment term: number, due date and amount. It has no
 * reference back to its owner, so the link is kept by the owning side. copy() builds an unsaved
 * duplicate. Equality uses only the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe;

import br.com.velvonor.ecf.dominio.modelo.movimentacao.IParcelaPagamento;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Parcela de uma forma de pagamento a prazo da NF-e (coluna formapagamento_id).
 */
@Entity
@Table(schema = "notafiscal")
public class ParcelamentoPagamentoNf implements Serializable, IParcelaPagamento {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column
	private Integer numeroParcela;

	/**
	 * DATE keeps only the day; any time of day on the Date is dropped when stored.
	 */
	@Temporal(TemporalType.DATE)
	private Date dataVencimento;

	/**
	 * Starts at zero, not null. Scale 2 keeps cents, and precision 13 allows up to 11 integer
	 * digits.
	 */
	@Column(precision = 13, scale = 2)
	private BigDecimal valor = BigDecimal.ZERO;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getNumeroParcela() {
		return numeroParcela;
	}

	public void setNumeroParcela(Integer numeroParcela) {
		this.numeroParcela = numeroParcela;
	}

	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	/**
	 * Copia número, vencimento e valor; o id fica nulo para a cópia ser gravada como nova linha.
	 */
	public ParcelamentoPagamentoNf copy() {
		// Starts from a new instance, so the id stays null and the copy becomes a new row.
		ParcelamentoPagamentoNf copy = new ParcelamentoPagamentoNf();
		copy.setNumeroParcela(numeroParcela);
		// The same Date object is shared with the original; because Date is mutable, changing it
		// on one changes it on both. Sharing valor is harmless because BigDecimal is immutable.
		copy.setDataVencimento(dataVencimento);
		copy.setValor(valor);
		return copy;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash is 0 until saved, then follows the id.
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
		ParcelamentoPagamentoNf other = (ParcelamentoPagamentoNf) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
