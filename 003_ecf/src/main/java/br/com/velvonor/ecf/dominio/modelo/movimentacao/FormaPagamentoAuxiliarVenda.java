/*
 * Persists one payment form of an AuxiliarVenda in the ecf schema, on top of the shared fields of
 * FormaPagamentoAbstract such as tipo, forma, valor and desconto. The sale is the owning link and
 * the IDocFiscal returned to callers, and its id goes into the movement reason text. Installments
 * are held as ParcelaPagamentoAuxiliarVenda entities. setParcelasPagamento fills them from generic
 * ParcelaPagamento views, and copy duplicates them. Equality and hashing rest only on the
 * generated id, so an unsaved instance differs from every other instance.
 */
package br.com.velvonor.ecf.dominio.modelo.movimentacao;

import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.view.ParcelaPagamento;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoAbstract;

import com.google.common.collect.Lists;

import java.io.Serializable;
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
import javax.persistence.Transient;

import org.apache.log4j.Logger;

@Entity
@Table(schema = "ecf")
public class FormaPagamentoAuxiliarVenda extends FormaPagamentoAbstract implements Serializable {

	private static final long serialVersionUID = -8383759873089317985L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private AuxiliarVenda auxiliarVenda;

	@Temporal(TemporalType.DATE)
	private Date vencimento;

	/**
	 * Because of orphanRemoval, removing a parcel from this list deletes its row. The link lives
	 * in the formapagamentoauxiliarvenda_id column of the parcel table, and parcels load together
	 * with the payment form.
	 */
	@OneToMany(orphanRemoval = true, fetch = FetchType.EAGER,
		cascade = {CascadeType.PERSIST, CascadeType.ALL})
	@JoinColumn(name = "formapagamentoauxiliarvenda_id")
	private List<ParcelaPagamentoAuxiliarVenda> parcelas;

	@Column(columnDefinition = "boolean default false")
	private boolean pagoAntecipadamente = false;

	@Column(nullable = true)
	@Lob
	private String observacaoPedido;

	/**
	 * Not mapped to a column, so it is false again on every instance loaded from the database,
	 * whereas FormaPagamentoNFS stores the same flag.
	 */
	@Transient
	private boolean movimentacaoGerada;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public AuxiliarVenda getAuxiliarVenda() {
		return auxiliarVenda;
	}

	public void setAuxiliarVenda(AuxiliarVenda auxiliarVenda) {
		this.auxiliarVenda = auxiliarVenda;
	}

	public Date getVencimento() {
		return vencimento;
	}

	public void setVencimento(Date vencimento) {
		this.vencimento = vencimento;
	}
	

	public List<ParcelaPagamentoAuxiliarVenda> getParcelas() {
		return parcelas;
	}

	public void setParcelas(List<ParcelaPagamentoAuxiliarVenda> parcelas) {
		this.parcelas = parcelas;
	}


	@Override
	public IDocFiscal getDocumentoFiscal() {
		return auxiliarVenda;
	}
	
	@Override
	public void setDocumentoFiscal(IDocFiscal documentoFiscal) {
		// Any other IDocFiscal type, or null, is ignored and the current sale is kept.
		if (documentoFiscal instanceof AuxiliarVenda) {
			this.auxiliarVenda = (AuxiliarVenda) documentoFiscal;
		}
	}
	
	@Override
	public void setDuplicatasNota(List<DuplicataNota> duplicatasNota) {
		Logger.getLogger(this.getClass()).info("Não implementado, pois não este modelo não utiliza duplicatas");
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
	public String getObservacaoPagamento() {
		return this.observacaoPedido;
	}

	@Override
	public void setObservacaoPagamento(String observacao) {
		this.observacaoPedido = observacao;
	}

	/**
	 * Reads the same field as getObservacaoPagamento, so the two accessor pairs are
	 * interchangeable.
	 */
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
	 * Throws NullPointerException when no sale is set. With a sale of id 42 the text is the
	 * default reason followed by " de Venda Auxiliar Nº42".
	 */
	@Override
	public String getMotivoMovimentacao() {
		StringBuilder sbMotivo = new StringBuilder();
		sbMotivo.append(this.getMotivoMovimentacaoPadrao());
		sbMotivo.append(" de Venda Auxiliar Nº");
		sbMotivo.append(auxiliarVenda.getId());
		return sbMotivo.toString();
	}
	
	@Override
	public int hashCode() {
		// Yields 31 + id.hashCode(), or 31 for an unsaved instance; that agrees with equals
		// because an unsaved instance equals only itself.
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
		final FormaPagamentoAuxiliarVenda other = (FormaPagamentoAuxiliarVenda) obj;
		// Distinct instances compare equal only when both carry the same non-null id.
		if (this.id == null) {
			if (other.id != null)
				return false;
		} else if (!this.id.equals(other.id))
			return false;

		return this.id != null;
	}

	/**
	 * Replaces any existing parcels; a null argument throws NullPointerException.
	 */
	@Override
	public void setParcelasPagamento(List<ParcelaPagamento> parcelasPagamento) {
		if (parcelas == null) {
			parcelas = Lists.newArrayList();
		} else {
			// Clearing the current list, instead of swapping in a new one, keeps the collection
			// that orphan removal tracks, so the dropped parcels are deleted.
			parcelas.clear();
		}
		// Only due date, number and value are carried into fresh unsaved parcels; an empty
		// argument leaves the list empty.
		for (ParcelaPagamento parc : parcelasPagamento) {
			ParcelaPagamentoAuxiliarVenda parcelaPagamento = new ParcelaPagamentoAuxiliarVenda();
			parcelaPagamento.setDataVencimento(parc.getDataVencimento());
			parcelaPagamento.setNumeroParcela(parc.getNumeroParcela());
			parcelaPagamento.setValor(parc.getValor());
			parcelas.add(parcelaPagamento);
		}
		
	}

	/**
	 * The copy has no id, so it never equals the original. Referenced objects such as the sale,
	 * client and card machine are shared, not duplicated. Fields not set below, such as
	 * vencimento, pagoAntecipadamente, observacaoPedido and movimentacaoGerada, keep their
	 * defaults.
	 */
	public FormaPagamentoAuxiliarVenda copy() {
		FormaPagamentoAuxiliarVenda copy = new FormaPagamentoAuxiliarVenda();
		copy.setAuxiliarVenda(this.auxiliarVenda);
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

		// Each parcel is duplicated through its own copy method. When this instance has null or no
		// parcels, the copy's parcel list stays null.
		if (this.parcelas != null && !this.parcelas.isEmpty()) {
			copy.setParcelas(Lists.newArrayList());
			for (ParcelaPagamentoAuxiliarVenda parcelaCopy : this.parcelas) {
				copy.getParcelas().add(parcelaCopy.copy());
			}
			return copy;
		}
		return copy;
	}
}
