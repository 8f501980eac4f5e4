/*
 * Persists one payment method attached to a ContaGourmet account, adapting the shared
 * FormaPagamentoAbstract contract to that account. Installments arrive as generic ParcelaPagamento
 * views through setParcelasPagamento and are stored as owned ParcelaPagamentoContaGourmet rows
 * that cascade and are removed when dropped from the list. The account doubles as the fiscal
 * document: getDocumentoFiscal returns it and setDocumentoFiscal only accepts a ContaGourmet.
 * Duplicates and movement-generated tracking are not kept here, so their setters discard input.
 */
package br.com.velvonor.ecf.dominio.modelo.contaGourmet;

import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.view.ParcelaPagamento;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoAbstract;
import br.com.velvonor.emissordoc.aplicacao.enuns.BandeiraCartaoDocumentoFiscalEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.FormaPagamentoDocumentoFiscalEnum;

import com.google.common.collect.Lists;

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
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.persistence.annotations.Cache;

/**
 * With alwaysRefresh, EclipseLink overwrites the cached instance with database state on every
 * query, so unsaved in-memory edits to a cached copy can be lost by a later read.
 */
@Entity
@Cache(alwaysRefresh = true)
public class FormaPagamentoContaGourmet extends FormaPagamentoAbstract {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Many payments can point at one account; getDocumentoFiscal and getMotivoMovimentacao both
     * read through this reference.
     */
    @ManyToOne
    private ContaGourmet contaGourmet;

    @OneToOne
    private ChequeRecebido cheque;

    /**
     * The foreign key lives on the installment table. Because orphanRemoval is set, an installment
     * taken out of this list is deleted on flush, which is why setParcelasPagamento clears the
     * list in place.
     */
    @OneToMany(orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @JoinColumn(name = "formapagamentocontagourmet_id")
    private List<ParcelaPagamentoContaGourmet> parcelas;

    @Temporal(TemporalType.DATE)
    private Date vencimento;

    /**
     * The column default only covers rows inserted outside JPA; new objects start false from the
     * field initializer.
     */
    @Column(columnDefinition = "boolean default false")
    private boolean pagoAntecipadamente = false;

    /**
     * Backs getObservacaoPagamento and setObservacaoPagamento; Lob allows notes longer than a
     * plain varchar column.
     */
    @Column(nullable = true)
    @Lob
    private String observacaoPedido;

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

    public ContaGourmet getContaGourmet() {
        return contaGourmet;
    }

    public void setContaGourmet(final ContaGourmet contaGourmet) {
        this.contaGourmet = contaGourmet;
    }

    @Override
    public ChequeRecebido getCheque() {
        return cheque;
    }

    @Override
    public void setCheque(final ChequeRecebido cheque) {
        this.cheque = cheque;
    }

    public List<ParcelaPagamentoContaGourmet> getParcelas() {
        return parcelas;
    }

    public void setParcelas(final List<ParcelaPagamentoContaGourmet> parcelas) {
        this.parcelas = parcelas;
    }

    public Date getVencimento() {
        return vencimento;
    }

    public void setVencimento(final Date vencimento) {
        this.vencimento = vencimento;
    }

    /**
     * Duplicates are not stored for this payment type, so the argument is discarded.
     */
    @Override
    public void setDuplicatasNota(final List<DuplicataNota> duplicatasNota) {

    }

    @Override
    public boolean isPagoAntecipadamente() {
        return pagoAntecipadamente;
    }

    @Override
    public void setPagoAntecipadamente(final boolean pagoAntecipadamente) {
        this.pagoAntecipadamente = pagoAntecipadamente;
    }

    /**
     * Replaces any installments already present. A null argument throws when the loop starts; an
     * empty list leaves the list empty.
     */
    @Override
    public void setParcelasPagamento(final List<ParcelaPagamento> parcelasPagamento) {

        // Clearing the managed list rather than assigning a new one keeps the same collection
        // instance, so orphan removal sees the old installments as removed.
        if (this.parcelas == null) {
            this.parcelas = Lists.newArrayList();
        } else {
            this.parcelas.clear();
        }

        // Only due date, number and value carry over; each new installment has no id and is
        // inserted via the cascade.
        for (final ParcelaPagamento parc : parcelasPagamento) {
            final ParcelaPagamentoContaGourmet parcelaPagamento = new ParcelaPagamentoContaGourmet();
            parcelaPagamento.setDataVencimento(parc.getDataVencimento());
            parcelaPagamento.setNumeroParcela(parc.getNumeroParcela());
            parcelaPagamento.setValor(parc.getValor());

            this.parcelas.add(parcelaPagamento);
        }

    }

    /**
     * The hash depends only on id. Every unsaved instance hashes to 31, and the value changes once
     * the identity column assigns an id, so an instance should not sit in a hash set across
     * persist.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (id == null ? 0 : id.hashCode());
        return result;
    }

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
        final FormaPagamentoContaGourmet other = (FormaPagamentoContaGourmet) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        // Reached with both ids null only for two distinct unsaved objects, which are therefore
        // unequal; an unsaved instance equals only itself.
        return id != null;
    }

    @Override
    public String getObservacaoPagamento() {
        return observacaoPedido;
    }

    @Override
    public void setObservacaoPagamento(final String observacao) {
        this.observacaoPedido = observacao;
    }

    /**
     * Always reports false, and the matching setter ignores its argument, so callers cannot mark
     * this payment as having produced a movement.
     */
    @Override
    public boolean isMovimentacaoGerada() {
        return false;
    }

    @Override
    public void setMovimentacaoGerada(final boolean movimentacaoGerada) {

    }

    /**
     * Builds the movement reason from the account id and the value at two decimals; for account 7
     * and value 12.5 this yields "Adiantamento de conta de cliente 7 no valor de R$ 12.50".
     */
    @Override
    public String getMotivoMovimentacao() {
        return String.format("Adiantamento de conta de cliente %s no valor de R$ %s", this.contaGourmet.getId(),
                getValor().setScale(2));
    }

    /**
     * Shallow copy with no id, so it persists as a new row. The cheque and the account are shared
     * with the original; the installments are copied into new rows.
     */
    public FormaPagamentoContaGourmet copy() {
        final FormaPagamentoContaGourmet copy = new FormaPagamentoContaGourmet();
        copy.setAcrescimo(this.acrescimo);
        copy.setBandeiraCartao(this.bandeiraCartao);
        copy.setCheque(this.cheque);
        copy.setClifor(this.clifor);
        copy.setCnpjCredenciadora(this.cnpjCredenciadora);
        copy.setContaBancaria(this.contaBancaria);
        copy.setContaGourmet(this.contaGourmet);
        copy.setDesconto(this.desconto);
        copy.setForma(this.forma);
        copy.setMaquinaCartao(this.maquinaCartao);
        copy.setMovimentacaoCreditoSaida(this.movimentacaoCreditoSaida);
        copy.setMovimentacaoOutro(this.movimentacaoOutro);
        copy.setNumeroTransacao(this.numeroTransacao);
        copy.setObservacao(this.observacao);
        copy.setPagoAntecipadamente(this.pagoAntecipadamente);
        // A null list stays null on the copy instead of becoming empty.
        if (this.parcelas != null) {
            final List<ParcelaPagamentoContaGourmet> parcelasCopia = Lists.newArrayList();
            for (final ParcelaPagamentoContaGourmet parc : this.parcelas) {
                final ParcelaPagamentoContaGourmet parcelaCopia = new ParcelaPagamentoContaGourmet();
                parcelaCopia.setDataVencimento(parc.getDataVencimento());
                parcelaCopia.setNumeroParcela(parc.getNumeroParcela());
                parcelaCopia.setValor(parc.getValor());
                parcelasCopia.add(parcelaCopia);
            }
            copy.setParcelas(parcelasCopia);
        }
        copy.setTipo(this.tipo);
        copy.setTroco(this.troco);
        copy.setVale(this.vale);
        copy.setValor(this.valor);
        copy.setValorPago(this.valorPago);
        copy.setVencimento(this.vencimento);
        return copy;
    }

    @Override
    public IDocFiscal getDocumentoFiscal() {
        return getContaGourmet();
    }

    @Override
    public void setDocumentoFiscal(final IDocFiscal documentoFiscal) {
        // Any IDocFiscal that is not a ContaGourmet, including null, leaves the current account
        // unchanged.
        if (documentoFiscal instanceof ContaGourmet) {
            this.setContaGourmet((ContaGourmet) documentoFiscal);
        }

    }

    @Override
    public FormaPagamentoDocumentoFiscalEnum getFormaPagamento() {
        return super.getFormaPagamento();
    }

    @Override
    public BandeiraCartaoDocumentoFiscalEnum getBandeira() {
        return super.getBandeira();
    }
}
