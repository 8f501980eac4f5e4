/*
 * Persists one payment form of a NotaFiscal (NF-e) in the notafiscal schema, adding its own
 * eagerly loaded, cascaded and orphan-removed installment list to the shared fields of
 * FormaPagamentoAbstract. setDuplicatasNota writes into the invoice itself: it points each
 * duplicate at the invoice and replaces the invoice's duplicate list. getMotivoMovimentacao picks
 * its default text by whether the invoice is an entry note. copy clones the payment, and
 * setParcelasPagamento rebuilds the installment list from view-level data. The invoice must be set
 * before the duplicate and reason methods run.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe;

import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.view.ParcelaPagamento;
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

@Entity
@Table(schema = "notafiscal")
public class FormaPagamentoNF extends FormaPagamentoAbstract implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database generates this identity. It is null until the entity is persisted, and equals
     * and hashCode depend on it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    private NotaFiscal notaFiscal;

    /**
     * Installments are joined by the formapagamento_id column on their table. Because of
     * orphanRemoval, an installment dropped from this list is deleted on flush.
     */
    @OneToMany(orphanRemoval = true, fetch = FetchType.EAGER, cascade = { CascadeType.PERSIST, CascadeType.ALL })
    @JoinColumn(name = "formapagamento_id")
    private List<ParcelamentoPagamentoNf> parcelas;

    @Column(columnDefinition = "boolean default false")
    private boolean pagoAntecipadamente = false;

    /**
     * One field backs both getObservacaoPagamento and getObservacaoPedido.
     */
    @Column(nullable = true)
    @Lob
    private String observacaoPedido;
    
    @Column(columnDefinition = "Boolean default false")
	private boolean movimentacaoGerada;

    public FormaPagamentoNF() {
	super();
    }

    /**
     * @return the id
     */
    public Long getId() {
	return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(final Long id) {
	this.id = id;
    }

    /**
     * @return the notaFiscal
     */
    public NotaFiscal getNotaFiscal() {
	return notaFiscal;
    }

    /**
     * @param notaFiscal
     *            the notaFiscal to set
     */
    public void setNotaFiscal(final NotaFiscal notaFiscal) {
	this.notaFiscal = notaFiscal;
    }

    @Override
    public IDocFiscal getDocumentoFiscal() {
	return notaFiscal;
    }

    /**
     * Only a NotaFiscal is accepted. Any other IDocFiscal, including null, leaves the current
     * invoice unchanged.
     */
    @Override
    public void setDocumentoFiscal(final IDocFiscal documentoFiscal) {
	if (documentoFiscal instanceof NotaFiscal) {
	    notaFiscal = (NotaFiscal) documentoFiscal;
	}

    }

    /**
     * @return the parcelas
     */
    public List<ParcelamentoPagamentoNf> getParcelas() {
	return parcelas;
    }

    /**
     * @param parcelas
     *            the parcelas to set
     */
    public void setParcelas(final List<ParcelamentoPagamentoNf> parcelas) {
	this.parcelas = parcelas;
    }

    /**
     * @return the pagoAntecipadamente
     */
    @Override
    public boolean isPagoAntecipadamente() {
	return pagoAntecipadamente;
    }

    /**
     * @param pagoAntecipadamente
     *            the pagoAntecipadamente to set
     */
    @Override
    public void setPagoAntecipadamente(final boolean pagoAntecipadamente) {
	this.pagoAntecipadamente = pagoAntecipadamente;
    }

    /**
     * Each duplicate is first linked to this payment's invoice, then the invoice's duplicate list
     * is cleared and refilled. An empty argument leaves the invoice's existing duplicates
     * untouched. The argument must not be null, and notaFiscal must be set whenever the list is
     * non-empty.
     */
    @Override
    public void setDuplicatasNota(final List<DuplicataNota> duplicatasNota) {
        final List<DuplicataNota> duplicatas = Lists.newArrayList();
        for (DuplicataNota dup: duplicatasNota){
            dup.setNotaFiscal(notaFiscal);
            duplicatas.add(dup);
        }
	if(!duplicatas.isEmpty()){
	    notaFiscal.getDuplicatas().clear();
	    notaFiscal.getDuplicatas().addAll(duplicatas);
	}

    }
    
    /**
     * Copies the invoice reference and the inherited payment fields but not the id, so the copy is
     * a new unsaved entity. pagoAntecipadamente, observacaoPedido and movimentacaoGerada keep
     * their defaults in the copy.
     */
    public FormaPagamentoNF copy() {
	final FormaPagamentoNF copy = new FormaPagamentoNF();
	copy.setNotaFiscal(notaFiscal);
	copy.setTipo(tipo);
	copy.setForma(forma);
	copy.setDesconto(desconto);
	copy.setAcrescimo(acrescimo);
	copy.setValorPago(valorPago);
	
	copy.setCnpjCredenciadora(cnpjCredenciadora);
	copy.setBandeiraCartao(bandeiraCartao);
	copy.setNumeroTransacao(numeroTransacao);
	copy.setMaquinaCartao(maquinaCartao);
	copy.setMovimentacaoCreditoSaida(movimentacaoCreditoSaida);
	copy.setVale(vale);
	copy.setTroco(troco);
	copy.setValor(valor);
	copy.setClifor(clifor);
	// When the source has no installments, the copy's list stays null rather than empty.
	if(parcelas != null && !parcelas.isEmpty()) {
	    copy.setParcelas(Lists.newArrayList());
	    for(final ParcelamentoPagamentoNf parcelaCopy: parcelas) {
		copy.getParcelas().add(parcelaCopy.copy());
	    }
	}
	return copy;
    }
    
    

    /**
     * A sale note uses getMotivoMovimentacaoPadrao and an entry note uses
     * getMotivoMovimentacaoPadraoNotaEntrada. Both then append " de NF-e Nº" and the number from
     * the invoice's NotaFiscalId, so number 42 gives the default text followed by " de NF-e Nº42".
     * notaFiscal must be set.
     */
    @Override
    public String getMotivoMovimentacao() {
	final StringBuilder sbMotivo = new StringBuilder();
	if(!notaFiscal.isEntrada()){
	    sbMotivo.append(this.getMotivoMovimentacaoPadrao());
	    sbMotivo.append(" de NF-e Nº");
	    sbMotivo.append(notaFiscal.getNotaFiscalId().getNumero());
	}else {
	    sbMotivo.append(this.getMotivoMovimentacaoPadraoNotaEntrada());
	    sbMotivo.append(" de NF-e Nº");
	    sbMotivo.append(notaFiscal.getNotaFiscalId().getNumero());
	}
	return sbMotivo.toString();
    }
    
    

    @Override
    public String getObservacaoPagamento() {
	return observacaoPedido;
    }

    @Override
    public void setObservacaoPagamento(final String observacao) {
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
     * The hash uses only the id, so every unsaved instance hashes to 31 (31*1+0), and the value
     * changes once the entity is persisted.
     */
    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + ((id == null) ? 0 : id.hashCode());
	return result;
    }

    /**
     * Equality uses the id alone and requires the exact same class. Two distinct instances with
     * null ids are never equal, because the final check returns false for a null id; the same
     * instance still equals itself.
     */
    @Override
    public boolean equals(final Object obj) {
	if (this == obj) {
	    return true;
	}
	if (obj == null) {
	    return false;
	}
	if (getClass() != obj.getClass()) {
	    return false;
	}
	final FormaPagamentoNF other = (FormaPagamentoNF) obj;
	if (id == null) {
	    if (other.id != null) {
		return false;
	    }
	} else if (!id.equals(other.id)) {
	    return false;
	}
	return id != null;
    }

	/**
	 * Each view installment becomes a new ParcelamentoPagamentoNf that carries only its due date,
	 * number and value. The existing list is emptied before the loop.
	 */
	@Override
	public void setParcelasPagamento(List<ParcelaPagamento> parcelasPagamento) {
		// Replaces any installments already present.
		if(parcelas==null) {
			 parcelas = Lists.newArrayList();
		} else {
			// Clearing the list keeps the same managed collection instance, so orphanRemoval
			// removes the old installment rows on flush.
			parcelas.clear();
		}
		for(ParcelaPagamento parc: parcelasPagamento) {
			ParcelamentoPagamentoNf parcelaPagamento = new ParcelamentoPagamentoNf();
			parcelaPagamento.setDataVencimento(parc.getDataVencimento());
			parcelaPagamento.setNumeroParcela(parc.getNumeroParcela());
			parcelaPagamento.setValor(parc.getValor());
			parcelas.add(parcelaPagamento);
		}
		
	}
}
