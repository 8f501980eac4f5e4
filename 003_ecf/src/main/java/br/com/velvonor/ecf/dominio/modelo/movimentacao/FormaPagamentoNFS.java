/*
 * Persists one payment form of a NotaFiscalServico in the notafiscal schema, on top of the shared
 * fields of FormaPagamentoAbstract. The service invoice is the owning link, the IDocFiscal
 * returned to callers and the source of the RPS number placed in the movement reason.
 * setParcelasPagamento builds the installments as ParcelaPagamentoNFS entities from generic
 * ParcelaPagamento views. Equality and hashing depend only on the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.movimentacao;

import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.view.ParcelaPagamento;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.ParcelaPagamentoNFS;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoAbstract;

import com.google.common.collect.Lists;

import java.io.Serializable;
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

import org.apache.log4j.Logger;

@Entity
@Table(schema = "notafiscal")
public class FormaPagamentoNFS extends FormaPagamentoAbstract implements Serializable {

	private static final long serialVersionUID = -8383759873089317985L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private NotaFiscalServico notaFiscalServico;

	/**
	 * Orphan removal deletes parcels dropped from this list. They are linked through the
	 * formapagamento_id column and loaded eagerly with the payment form.
	 */
	@OneToMany(orphanRemoval = true, fetch = FetchType.EAGER,
		cascade = {CascadeType.PERSIST, CascadeType.ALL})
	@JoinColumn(name = "formapagamento_id")
	private List<ParcelaPagamentoNFS> parcelas;

	@Column(columnDefinition = "boolean default false")
	private boolean pagoAntecipadamente = false;

	@Column(nullable = true)
	@Lob
	private String observacaoPedido;

	/**
	 * Stored in a column defaulting to false, so the flag survives reloads, unlike the transient
	 * flag of FormaPagamentoAuxiliarVenda.
	 */
	@Column(columnDefinition = "Boolean default false")
	private boolean movimentacaoGerada;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public NotaFiscalServico getNotaFiscalServico() {
		return notaFiscalServico;
	}

	public void setNotaFiscalServico(NotaFiscalServico notaFiscalServico) {
		this.notaFiscalServico = notaFiscalServico;
	}
	
	@Override
	public IDocFiscal getDocumentoFiscal() {
		return notaFiscalServico;
	}
	
	@Override
	public void setDocumentoFiscal(IDocFiscal documentoFiscal) {
		// Other IDocFiscal types and null are ignored, leaving the current invoice in place.
		if (documentoFiscal instanceof NotaFiscalServico) {
			this.notaFiscalServico = (NotaFiscalServico) documentoFiscal;
		}
	}
	

	public List<ParcelaPagamentoNFS> getParcelas() {
		return parcelas;
	}

	public void setParcelas(List<ParcelaPagamentoNFS> parcelas) {
		this.parcelas = parcelas;
	}

	@Override
	public boolean isPagoAntecipadamente() {
		return this.pagoAntecipadamente;
	}

	@Override
	public void setPagoAntecipadamente(boolean pagoAntecipadamente) {
		this.pagoAntecipadamente = pagoAntecipadamente;
	}
	
	@Override
	public void setDuplicatasNota(List<DuplicataNota> duplicatasNota) {
		// Does nothing but log, so any duplicates passed here are discarded.
		Logger.getLogger(this.getClass()).info("Não implementado, pois não este modelo não utiliza duplicatas");
	}

	@Override
	public String getObservacaoPagamento() {
		return this.observacaoPedido;
	}

	@Override
	public void setObservacaoPagamento(String observacao) {
		this.observacaoPedido = observacao;
	}

	public String getObservacaoPedido() {
		return observacaoPedido;
	}

	public void setObservacaoPedido(String observacaoPedido) {
		this.observacaoPedido = observacaoPedido;
	}

	@Override
	public boolean isMovimentacaoGerada() {
		return movimentacaoGerada;
	}

	@Override
	public void setMovimentacaoGerada(boolean movimentacaoGerada) {
		this.movimentacaoGerada = movimentacaoGerada;
	}

	/**
	 * Throws NullPointerException when no invoice is set. For RPS number 15 the text ends in " de
	 * RPS Nº15".
	 */
	@Override
	public String getMotivoMovimentacao() {
		StringBuilder sbMotivo = new StringBuilder();
		sbMotivo.append(this.getMotivoMovimentacaoPadrao());
		sbMotivo.append(" de RPS Nº");
		sbMotivo.append(notaFiscalServico.getNumeroRps());
		return sbMotivo.toString();
	}

	@Override
	public int hashCode() {
		// Gives 31 + id.hashCode(), or 31 before the entity has an id.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.id == null) ? 0 : id.hashCode());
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
		final FormaPagamentoNFS other = (FormaPagamentoNFS) obj;
		// Separate instances are equal only when both carry the same persisted id.
		if (this.id == null) {
			// An unsaved instance only gets here when compared with a different object, so it
			// equals nothing but itself.
			return false;
		} else if (!this.id.equals(other.id))
			return false;

		return true;
	}

	/**
	 * Replaces the existing parcels; a null argument throws NullPointerException.
	 */
	@Override
	public void setParcelasPagamento(List<ParcelaPagamento> parcelasPagamento) {
		if (parcelas == null) {
			parcelas = Lists.newArrayList();
		} else {
			// Clearing keeps the same collection instance, so orphan removal deletes the parcels
			// being replaced.
			parcelas.clear();
		}
		// Copies due date, number and value into one new unsaved ParcelaPagamentoNFS per element,
		// in the argument's order.
		for (ParcelaPagamento parc : parcelasPagamento) {
			ParcelaPagamentoNFS parcelaPagamento = new ParcelaPagamentoNFS();
			parcelaPagamento.setDataVencimento(parc.getDataVencimento());
			parcelaPagamento.setNumeroParcela(parc.getNumeroParcela());
			parcelaPagamento.setValor(parc.getValor());
			parcelas.add(parcelaPagamento);
		}

	}
}
