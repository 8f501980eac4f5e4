/*
 * Persists the payment terms of an AuxiliarServico document in the notafiscal schema, filling in
 * the generic payment contract of FormaPagamentoAbstract. Instalments arrive as view-side
 * ParcelaPagamento objects through setParcelasPagamento and are copied into owned
 * ParcelaPagamentoAuxiliarServico entities, which are saved or deleted together with this row. The
 * document link is kept in one field, reached through both the typed and the IDocFiscal accessors.
 * The movement text is built from that link, so the link must be set first.
 */
package br.com.velvonor.ecf.dominio.modelo.auxServico;

import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.view.ParcelaPagamento;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ParcelaPagamentoAuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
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
import javax.persistence.Transient;

import org.apache.log4j.Logger;

@Entity
@Table(schema = "notafiscal")
public class FormaPagamentoAuxiliarServico extends FormaPagamentoAbstract implements Serializable {

	private static final long serialVersionUID = -8383759873089317985L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private AuxiliarServico auxiliarServico;

	/**
	 * Parcels carry the foreign key column formapagamentoauxiliarservico_id. With CascadeType.ALL
	 * and orphanRemoval they are saved with this row, and any parcel dropped from the list is
	 * deleted; EAGER loads them whenever this entity is loaded.
	 */
	@OneToMany(orphanRemoval = true, fetch = FetchType.EAGER, cascade = {
			CascadeType.PERSIST, CascadeType.ALL })
	@JoinColumn(name = "formapagamentoauxiliarservico_id")
	private List<ParcelaPagamentoAuxiliarServico> parcelas;

	/**
	 * The column default applies only to rows inserted without this column; new instances start
	 * false from the field initializer.
	 */
	@Column(columnDefinition="boolean default false")
	private boolean pagoAntecipadamente = false;

	@Column(nullable=true)
	@Lob
	private String observacaoPedido;
	
	/**
	 * Not persisted: after a reload it is false again, so it marks generation only for the life of
	 * the current instance.
	 */
	@Transient
	private boolean movimentacaoGerada;
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public AuxiliarServico getAuxiliarServico() {
		return auxiliarServico;
	}

	public void setAuxiliarServico(AuxiliarServico auxiliarServico) {
		this.auxiliarServico = auxiliarServico;
	}

	@Override
	public IDocFiscal getDocumentoFiscal() {
		return auxiliarServico;
	}

	@Override
	public void setDocumentoFiscal(IDocFiscal documentoFiscal) {
		// Any IDocFiscal that is not an AuxiliarServico, null included, is ignored and the current
		// link is kept.
		if (documentoFiscal instanceof AuxiliarServico) {
			this.auxiliarServico = (AuxiliarServico) documentoFiscal;
		}
	}

	public List<ParcelaPagamentoAuxiliarServico> getParcelas() {
		return parcelas;
	}

	public void setParcelas(List<ParcelaPagamentoAuxiliarServico> parcelas) {
		this.parcelas = parcelas;
	}

	/**
	 * Não implementado, pois este modelo não utiliza duplicatas
	 */
	@Override
	public void setDuplicatasNota(List<DuplicataNota> duplicatasNota) {
		// Duplicatas are not stored here; the call only logs and discards the argument.
		Logger.getLogger(getClass())
				.info("N\u00e3o implementado, pois n\u00e3o este modelo n\u00e3o utiliza duplicatas");

	}

	@Override
	public boolean isPagoAntecipadamente() {
		return pagoAntecipadamente;
	}

	@Override
	public void setPagoAntecipadamente(boolean pagoAntecipadamente) {
		this.pagoAntecipadamente = pagoAntecipadamente;
	}

	@Override
	public String getObservacaoPagamento() {
		// Payment observation and order observation read and write the same observacaoPedido
		// column.
		return observacaoPedido;
	}

	@Override
	public void setObservacaoPagamento(String observacao) {
		this.observacaoPedido = observacao;
	}
	
	@Override
	public boolean isMovimentacaoGerada() {
		return movimentacaoGerada;
	}

	@Override
	public void setMovimentacaoGerada(boolean movimentacaoGerada) {
		this.movimentacaoGerada = movimentacaoGerada;
	}

	public String getObservacaoPedido() {
		return observacaoPedido;
	}

	public void setObservacaoPedido(String observacaoPedido) {
		this.observacaoPedido = observacaoPedido;
	}
	
	@Override
	public String getMotivoMovimentacao() {
		StringBuilder sbMotivo = new StringBuilder();
		// Requires auxiliarServico to be set, otherwise getNumero throws NullPointerException; for
		// number 15 the default motive is followed by " de Auxiliar de Serviço Nº15", with no
		// space before the number.
		sbMotivo.append(getMotivoMovimentacaoPadrao()).append(" de Auxiliar de Servi\u00e7o N\u00ba").append(this.auxiliarServico.getNumero());		
		return sbMotivo.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality rest only on the generated id, so the hash of an instance changes once
		// it is persisted, and two unsaved instances (both ids null) compare equal.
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

		FormaPagamentoAuxiliarServico other = (FormaPagamentoAuxiliarServico) obj;

		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id)) {
			return false;
		}

		return true;
	}

	/**
	 * Replaces any instalments already present. Each input parcel is copied field by field into a
	 * new entity. A null argument throws NullPointerException.
	 */
	@Override
	public void setParcelasPagamento(List<ParcelaPagamento> parcelasPagamento) {
		if (this.parcelas == null) {
			this.parcelas = Lists.newArrayList();
		} else {
			// Clearing the existing list in place keeps the collection instance that Hibernate
			// tracks, so with orphanRemoval the old parcels are deleted on flush.
			this.parcelas.clear();
		}
		ParcelaPagamentoAuxiliarServico parcelaPagamento;
		for (ParcelaPagamento parc : parcelasPagamento) {
			// Only due date, number and value are copied; the new parcel has no id until it is
			// saved.
			parcelaPagamento = new ParcelaPagamentoAuxiliarServico();
			parcelaPagamento.setDataVencimento(parc.getDataVencimento());
			parcelaPagamento.setNumeroParcela(parc.getNumeroParcela());
			parcelaPagamento.setValor(parc.getValor());
			this.parcelas.add(parcelaPagamento);
		}
	}
	

}
