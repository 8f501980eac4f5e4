/*
 * Represents one way an order was paid. It extends FormaPagamentoAbstract with the order link, an
 * optional received cheque, a due date and an owned list of installments. setParcelasPagamento
 * turns generic ParcelaPagamento views into installment rows, and copy builds an id-less duplicate
 * with fresh installments. The order is exposed through IDocFiscal, and getMotivoMovimentacao
 * formats the order id and amount into a text. Equality and hashing rest on the database id alone.
 */
package br.com.velvonor.ecf.dominio.modelo.pedido;

import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.view.ParcelaPagamento;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoAbstract;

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
 * With EclipseLink's alwaysRefresh, a query that finds this object in the shared cache still
 * overwrites the cached copy with the database row.
 */
@Entity
@Cache(alwaysRefresh = true)
public class FormaPagamentoPedido extends FormaPagamentoAbstract {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    private Pedido pedido;

    /**
     * No cascade is declared, so the cheque must already be persistent when this payment is saved.
     */
    @OneToOne
    private ChequeRecebido cheque;
    /**
     * The installments belong to this payment. CascadeType.ALL saves and removes them together
     * with the payment, orphanRemoval deletes any that leave the list, EAGER loads them with the
     * payment, and the join column is placed in the installment table.
     */
    @OneToMany(orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @JoinColumn(name = "formapagamentopedido_id")
    private List<ParcelaPagamentoPedido> parcelas;

    /**
     * DATE keeps only the day, while ParcelaPagamentoPedido.dataVencimento is a TIMESTAMP.
     */
    @Temporal(TemporalType.DATE)
    private Date vencimento;

    private Long idProVendas;
    /**
     * The column default gives existing rows false when the column is added by DDL, and the
     * initializer gives new objects false.
     */
    @Column(columnDefinition = "boolean default false")
    private boolean pagoAntecipadamente = false;
    @Column(nullable = true)
    @Lob
    private String observacaoPedido;
    public Long getId() {
        return id;
    }
    public void setId(final Long id) {
        this.id = id;
    }

    public Pedido getPedido() {
        return pedido;
    }

    public void setPedido(final Pedido pedido) {
        this.pedido = pedido;
    }

    @Override
    public ChequeRecebido getCheque() {
        return cheque;
    }

    @Override
    public void setCheque(final ChequeRecebido cheque) {
        this.cheque = cheque;
    }

    /**
     * Returns the managed list itself. Removing an element through it makes that installment an
     * orphan that is deleted.
     */
    public List<ParcelaPagamentoPedido> getParcelas() {
        return parcelas;
    }

    public void setParcelas(final List<ParcelaPagamentoPedido> parcelas) {
        this.parcelas = parcelas;
    }

    public Long getIdProVendas() {
        return idProVendas;
    }

    public void setIdProVendas(final Long idProVendas) {
        this.idProVendas = idProVendas;
    }

    public Date getVencimento() {
        return vencimento;
    }

    public void setVencimento(final Date vencimento) {
        this.vencimento = vencimento;
    }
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
     * A null argument throws NullPointerException at the loop. For example, with existing [a, b]
     * and input [(1, d1, 50.00), (2, d2, 50.00)], the list ends with two new id-less installments,
     * and a and b are deleted as orphans.
     */
    @Override
    public void setParcelasPagamento(final List<ParcelaPagamento> parcelasPagamento) {

        // Clearing the tracked list, rather than assigning a new one, keeps the collection
        // instance the provider watches for removals.
        if (this.parcelas == null) {
            this.parcelas = Lists.newArrayList();
        } else {
            this.parcelas.clear();
        }

        for (final ParcelaPagamento parc : parcelasPagamento) {
            final ParcelaPagamentoPedido parcelaPagamento = new ParcelaPagamentoPedido();
            parcelaPagamento.setDataVencimento(parc.getDataVencimento());
            parcelaPagamento.setNumeroParcela(parc.getNumeroParcela());
            parcelaPagamento.setValor(parc.getValor());

            this.parcelas.add(parcelaPagamento);
        }

    }
    /**
     * With a null id the hash is 31*1+0 = 31; with id 5 it is 31+5 = 36. The hash changes when the
     * insert assigns an id, so an unsaved object held in a HashSet is not found there after
     * saving.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (id == null ? 0 : id.hashCode());
        return result;
    }

    /**
     * Two objects are equal when their ids are equal, which includes the case where both ids are
     * null. Two unsaved payments therefore compare equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Because exact classes are compared, a subclass instance is never equal to a plain
        // FormaPagamentoPedido.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FormaPagamentoPedido other = (FormaPagamentoPedido) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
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
     * Always returns false, and the setter below stores nothing.
     */
    @Override
    public boolean isMovimentacaoGerada() {
        return false;
    }

    @Override
    public void setMovimentacaoGerada(final boolean movimentacaoGerada) {

    }
    /**
     * Requires pedido and valor to be non-null. setScale(2) has no rounding mode: 150.5 becomes
     * 150.50, but 10.505 throws ArithmeticException. Order 42 with value 150.5 gives "Adiantamento
     * de pedido 42 no valor de R$ 150.50".
     */
    @Override
    public String getMotivoMovimentacao() {
        return String.format("Adiantamento de pedido %s no valor de R$ %s", this.pedido.getId(),
                getValor().setScale(2));
    }
    /**
     * id is not copied, so the copy is saved as a new row. References such as cheque and pedido
     * are shared with the original, not duplicated.
     */
    public FormaPagamentoPedido copy() {
        final FormaPagamentoPedido copy = new FormaPagamentoPedido();
        copy.setAcrescimo(this.acrescimo);
        copy.setBandeiraCartao(this.bandeiraCartao);
        copy.setCheque(this.cheque);
        copy.setClifor(this.clifor);
        copy.setCnpjCredenciadora(this.cnpjCredenciadora);
        copy.setContaBancaria(this.contaBancaria);
        copy.setPedido(this.pedido);
        copy.setDesconto(this.desconto);
        copy.setForma(this.forma);
        copy.setMaquinaCartao(this.maquinaCartao);
        copy.setMovimentacaoCreditoSaida(this.movimentacaoCreditoSaida);
        copy.setMovimentacaoOutro(this.movimentacaoOutro);
        copy.setNumeroTransacao(this.numeroTransacao);
        copy.setObservacao(this.observacao);
        copy.setPagoAntecipadamente(this.pagoAntecipadamente);
        // Installments are rebuilt as new objects, so the copy never claims the original's rows. A
        // null list stays null on the copy.
        if (this.parcelas != null) {
            final List<ParcelaPagamentoPedido> parcelasCopia = Lists.newArrayList();
            for (final ParcelaPagamentoPedido parc : this.parcelas) {
                final ParcelaPagamentoPedido parcelaCopia = new ParcelaPagamentoPedido();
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
        return getPedido();
    }

    @Override
    public void setDocumentoFiscal(final IDocFiscal documentoFiscal) {
        // Only a Pedido is accepted. Any other IDocFiscal, or null, leaves the current order
        // unchanged.
        if (documentoFiscal instanceof Pedido) {
            this.setPedido((Pedido) documentoFiscal);
        }

    }

}
