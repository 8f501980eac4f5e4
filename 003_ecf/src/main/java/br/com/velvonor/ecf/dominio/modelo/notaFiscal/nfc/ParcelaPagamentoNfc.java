package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc;

import br.com.velvonor.ecf.dominio.modelo.movimentacao.IParcelaPagamento;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Parcela de uma forma de pagamento a prazo da NFC-e (coluna formapagamento_id).
 */
@Entity
@Table(schema = "notafiscal")
public class ParcelaPagamentoNfc implements Serializable, IParcelaPagamento {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column
	private Integer numeroParcela;

	/**
	 * DATE keeps only the day; any time of day is dropped on save.
	 */
	@Temporal(TemporalType.DATE)
	private Date dataVencimento;

	/**
	 * Fits up to 11 integer digits and 2 decimals; starts at zero rather than null.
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
	 * Uma linha "número  vencimento  valor" para a dica da forma de pagamento, por exemplo
	 * "2  10/05/2024  R$ 50,00"; partes nulas ficam vazias.
	 */
	public String getTooltipText() {
		String numero = numeroParcela != null ? numeroParcela.toString() : "";
		// A new SimpleDateFormat is built on each call, because instances are not thread-safe to
		// share.
		String vencimento = dataVencimento != null ? new SimpleDateFormat("dd/MM/yyyy").format(dataVencimento) : "";
		// pt-BR currency format: 1234.5 prints as R$ 1.234,50.
		String texto = valor != null ? NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(valor) : "";
		return numero + "  " + vencimento + "  " + texto;
	}

	/**
	 * Copia número, vencimento e valor; o id fica nulo para a cópia ser gravada como nova linha.
	 */
	public ParcelaPagamentoNfc copy() {
		ParcelaPagamentoNfc copy = new ParcelaPagamentoNfc();
		copy.setNumeroParcela(numeroParcela);
		copy.setDataVencimento(dataVencimento);
		// BigDecimal is immutable, so sharing the instance with the copy is enough.
		copy.setValor(valor);
		return copy;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Id-only hash: 31 while unsaved and a different value after the insert, so an unsaved
		// parcel must not be held in a hash set across the save.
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
		ParcelaPagamentoNfc other = (ParcelaPagamentoNfc) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
