/*
 * Persists one payment form of a consumer invoice (NotaFiscalConsumidor) in the notafiscal schema,
 * adding fields of its own to the shared fields of FormaPagamentoAbstract. The owning invoice can
 * be reached through its own accessors and through the IDocFiscal
 * getDocumentoFiscal/setDocumentoFiscal pair. This entity owns its installment list: the list is
 * eagerly loaded, cascaded and orphan-removed. setParcelasPagamento rebuilds that list from
 * view-level installments, and copy clones the payment, passing each installment through its own
 * copy(). The invoice must be set before getMotivoMovimentacao is called.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc;

import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.view.ParcelaPagamento;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoAbstract;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.log4j.Logger;

@Entity
@Table(schema = "notafiscal")
public class FormaPagamentoNFC extends FormaPagamentoAbstract implements Serializable {
	
	private static final long serialVersionUID = -6670374997703527144L;
	
	/**
	 * The database generates this identity key. It stays null until the entity is persisted, and
	 * equals and hashCode depend on it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private NotaFiscalConsumidor notaFiscalConsumidor;

	/**
	 * Installments are joined by the formapagamento_id column on their table. Because of
	 * orphanRemoval, an installment dropped from this list is deleted when the change is flushed.
	 */
	@OneToMany(orphanRemoval = true, fetch = FetchType.EAGER, cascade = { CascadeType.PERSIST, CascadeType.ALL })
	@JoinColumn(name = "formapagamento_id")
	private List<ParcelaPagamentoNfc> parcelas;

	/**
	 * The column gets a DDL default of false, and the field initializer gives new objects the same
	 * default.
	 */
	@Column(columnDefinition = "boolean default false")
	private boolean pagoAntecipadamente = false;

	/**
	 * Down payment, stored with 13 digits in total and 2 of them decimal, so the largest value is
	 * 99999999999.99. It starts at zero rather than null.
	 */
	@Column(precision = 13, scale = 2)
	private BigDecimal entrada = BigDecimal.ZERO;

	/**
	 * Only the date part is stored, because the DATE temporal type drops the time of day.
	 */
	@Temporal(TemporalType.DATE)
	private Date vencimento;

	/**
	 * Free-text note stored as a LOB. It is exposed under two names, getObservacaoPagamento from
	 * the abstract contract and getObservacaoPedido, and both read and write this one field.
	 */
	@Column(nullable = true)
	@Lob
	private String observacaoPedido;

	@Column(columnDefinition = "Boolean default false")
	private boolean movimentacaoGerada;
	
	public Long getId() {
		return id;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public NotaFiscalConsumidor getNotaFiscalConsumidor() {
		return this.notaFiscalConsumidor;
	}

	public void setNotaFiscalConsumidor(final NotaFiscalConsumidor notaFiscalConsumidor) {
		this.notaFiscalConsumidor = notaFiscalConsumidor;
	}
	
	/**
	 * The generic document view returns the same invoice reference as getNotaFiscalConsumidor.
	 */
	@Override
	public IDocFiscal getDocumentoFiscal() {
		return this.notaFiscalConsumidor;
	}

	public List<ParcelaPagamentoNfc> getParcelas() {
		return this.parcelas;
	}

	public void setParcelas(final List<ParcelaPagamentoNfc> parcelas) {
		this.parcelas = parcelas;
	}

	public BigDecimal getEntrada() {
		return this.entrada;
	}

	public void setEntrada(final BigDecimal entrada) {
		this.entrada = entrada;
	}

	public Date getVencimento() {
		return this.vencimento;
	}

	public void setVencimento(final Date vencimento) {
		this.vencimento = vencimento;
	}

	@Override
	public boolean isPagoAntecipadamente() {
		return this.pagoAntecipadamente;
	}

	@Override
	public void setPagoAntecipadamente(final boolean pagoAntecipadamente) {
		this.pagoAntecipadamente = pagoAntecipadamente;
	}

	/**
	 * Only a NotaFiscalConsumidor is accepted. Any other IDocFiscal, including null, fails the
	 * instanceof check and leaves the current invoice unchanged.
	 */
	@Override
	public void setDocumentoFiscal(final IDocFiscal documentoFiscal) {
		if (documentoFiscal instanceof NotaFiscalConsumidor) {
			this.notaFiscalConsumidor = (NotaFiscalConsumidor) documentoFiscal;
		}

	}

	/**
	 * This payment type keeps no duplicates, so the list is ignored and only an info line is
	 * logged.
	 */
	@Override
	public void setDuplicatasNota(final List<DuplicataNota> duplicatasNota) {
		Logger.getLogger(this.getClass()).info("Não implementado, pois este modelo não utiliza duplicatas");

	}

	@Override
	public String getObservacaoPagamento() {
		return this.observacaoPedido;
	}

	@Override
	public void setObservacaoPagamento(final String observacao) {
		this.observacaoPedido = observacao;
	}

	public String getObservacaoPedido() {
		return this.observacaoPedido;
	}

	public void setObservacaoPedido(final String observacaoPedido) {
		this.observacaoPedido = observacaoPedido;
	}
	
	@Override
	public boolean isMovimentacaoGerada() {
		return this.movimentacaoGerada;
	}

	@Override
	public void setMovimentacaoGerada(final boolean movimentacaoGerada) {
		this.movimentacaoGerada = movimentacaoGerada;
	}

	/**
	 * Builds the reason from the base class default text, then " de NFC-e Nº", then the invoice
	 * number. For number 123 it ends in " de NFC-e Nº123". notaFiscalConsumidor must be set, or
	 * the call throws NullPointerException.
	 */
	@Override
	public String getMotivoMovimentacao() {
		final StringBuilder sbMotivo = new StringBuilder();
		sbMotivo.append(this.getMotivoMovimentacaoPadrao());
		sbMotivo.append(" de NFC-e Nº");
		sbMotivo.append(this.notaFiscalConsumidor.getNumero());
		return sbMotivo.toString();
	}

	/**
	 * The hash uses only the id. Every unsaved instance therefore hashes to 31 (31*1+0), and an
	 * instance's hash changes once it is persisted.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
		return result;
	}

	/**
	 * Equality uses the id alone and requires the exact same class. Two distinct instances with
	 * null ids are never equal, because the final check returns false when id is null; an instance
	 * still equals itself through the first check.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final FormaPagamentoNFC other = (FormaPagamentoNFC) obj;
		if (this.id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!this.id.equals(other.id)) {
			return false;
		}
		return this.id != null;
	}

	/**
	 * Copies the invoice reference and the inherited payment fields but not the id, so the copy is
	 * a new unsaved entity. The copy keeps its own defaults for pagoAntecipadamente, entrada,
	 * vencimento, observacaoPedido and movimentacaoGerada.
	 */
	public FormaPagamentoNFC copy() {
		final FormaPagamentoNFC copy = new FormaPagamentoNFC();
		copy.setNotaFiscalConsumidor(this.notaFiscalConsumidor);
		copy.setTipo(this.tipo);
		copy.setForma(this.forma);
		copy.setDesconto(this.desconto);
		copy.setAcrescimo(this.acrescimo);
		copy.setValorPago(this.valorPago);

		copy.setCnpjCredenciadora(this.cnpjCredenciadora);
		copy.setBandeiraCartao(this.bandeiraCartao);
		copy.setNumeroTransacao(this.numeroTransacao);
		copy.setMaquinaCartao(this.maquinaCartao);
		copy.setMovimentacaoCreditoSaida(this.movimentacaoCreditoSaida);
		copy.setVale(this.vale);
		copy.setTroco(this.troco);
		copy.setValor(this.valor);
		copy.setClifor(this.clifor);
		// When the source has no installments, the copy's list stays null rather than empty.
		if (this.parcelas != null && !this.parcelas.isEmpty()) {
			copy.setParcelas(Lists.newArrayList());
			for (final ParcelaPagamentoNfc parcelaCopy : this.parcelas) {
				copy.getParcelas().add(parcelaCopy.copy());
			}
		}
		return copy;
	}
	
	/**
	 * getForma() must be non-null or this throws. The installment list is printed through its own
	 * toString.
	 */
	@Override
    public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Forma: ").append(getForma().getDescricaoForma());
		sb.append(", Parcelas: ").append(this.parcelas);
		sb.append(", Valor: ").append(getValorPago());
		sb.append(", Vencimento: ").append(vencimento);
		return sb.toString();
    }

	/**
	 * Each view installment becomes a new ParcelaPagamentoNfc that carries only its due date,
	 * number and value. The existing list is emptied before the loop runs.
	 */
	@Override
	public void setParcelasPagamento(List<ParcelaPagamento> parcelasPagamento) {
		// Replaces any installments already present.
		if(parcelas==null) {
			 parcelas = Lists.newArrayList();
		} else {
			// Clearing the list keeps the same collection instance instead of replacing it, so
			// orphanRemoval removes the old installment rows on flush.
			parcelas.clear();
		}
		for(ParcelaPagamento parc: parcelasPagamento) {
			ParcelaPagamentoNfc parcelaPagamento = new ParcelaPagamentoNfc();
			parcelaPagamento.setDataVencimento(parc.getDataVencimento());
			parcelaPagamento.setNumeroParcela(parc.getNumeroParcela());
			parcelaPagamento.setValor(parc.getValor());
			parcelas.add(parcelaPagamento);
		}
		
	}
	}
