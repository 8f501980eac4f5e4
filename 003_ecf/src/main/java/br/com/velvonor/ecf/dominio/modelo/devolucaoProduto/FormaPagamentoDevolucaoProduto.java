/*
 * Persists how a product return or exchange is paid, as a JPA entity that points to its
 * DevolucaoTrocaProduto, owns its installments and carries the flags and note required by
 * FormaPagamentoAbstract. The generic overrides adapt to this concrete model. The IDocFiscal
 * setter casts the document to DevolucaoTrocaProduto, and incoming ParcelaPagamento items are
 * copied into new ParcelaPagamentoDevolucaoTroca rows. Equality and hashing use only the database
 * id.
 */
package br.com.velvonor.ecf.dominio.modelo.devolucaoProduto;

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

import org.apache.log4j.Logger;

@Entity
public class FormaPagamentoDevolucaoProduto extends FormaPagamentoAbstract
        implements Serializable {

    private static final long serialVersionUID = -8383759873089317985L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    private DevolucaoTrocaProduto devolucaoProduto;

    /**
     * Installments are loaded with the payment and saved or deleted with it. The join column lives
     * in the installment table, and an installment dropped from this list is deleted as an orphan.
     */
    @OneToMany(orphanRemoval = true, fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST, CascadeType.ALL})
    @JoinColumn(name = "formapagamento_id")
    private List<ParcelaPagamentoDevolucaoTroca> parcelas;

    @Column(columnDefinition = "boolean default false")
    private boolean pagoAntecipadamente = false;

    /**
     * Backs both the pagamento and pedido observation accessor pairs, so setting either one
     * changes what both getters return.
     */
    @Column(nullable = true)
    @Lob
    private String observacaoPedido;

    @Column(columnDefinition = "Boolean default false")
    private boolean movimentacaoGerada;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public DevolucaoTrocaProduto getDevolucaoProduto() {
        return devolucaoProduto;
    }

    public void setDevolucaoProduto(DevolucaoTrocaProduto devolucaoProduto) {
        this.devolucaoProduto = devolucaoProduto;
    }

    public List<ParcelaPagamentoDevolucaoTroca> getParcelas() {
        return parcelas;
    }

    public void setParcelas(List<ParcelaPagamentoDevolucaoTroca> parcelas) {
        this.parcelas = parcelas;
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
        return observacaoPedido;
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
     * Hashes the id alone, so a null id gives 31*1+0 = 31 and an id of 5 gives 31+5 = 36. The
     * value therefore changes once the database assigns an id.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Equal only for the same class and the same id. Two unsaved instances, both with a null id,
     * compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FormaPagamentoDevolucaoProduto other = (FormaPagamentoDevolucaoProduto) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    @Override
    public IDocFiscal getDocumentoFiscal() {
        return devolucaoProduto;
    }

    /**
     * Accepts only a DevolucaoTrocaProduto, and any other IDocFiscal throws ClassCastException.
     * Null clears the link.
     */
    @Override
    public void setDocumentoFiscal(IDocFiscal documentoFiscal) {
        this.devolucaoProduto = (DevolucaoTrocaProduto) documentoFiscal;
    }

    /**
     * Replaces the existing installments with a copy of each given one. Only the due date, number
     * and value are copied.
     */
    @Override
    public void setParcelasPagamento(List<ParcelaPagamento> parcelasPagamento) {
        // Clearing the existing list in place keeps the collection the persistence provider
        // already tracks, so orphan removal deletes the old installment rows. A null list is
        // created first. A null argument throws NullPointerException after this step.
        if (parcelas == null)
            parcelas = Lists.newArrayList();
        else
            parcelas.clear();

        for (ParcelaPagamento parc : parcelasPagamento) {
            ParcelaPagamentoDevolucaoTroca parcelaPagamento = new ParcelaPagamentoDevolucaoTroca();
            parcelaPagamento.setDataVencimento(parc.getDataVencimento());
            parcelaPagamento.setNumeroParcela(parc.getNumeroParcela());
            parcelaPagamento.setValor(parc.getValor());
            parcelas.add(parcelaPagamento);
        }
    }

    /**
     * Accepts the list and ignores it, only logging an info message, so duplicatas are never
     * stored on this model.
     */
    @Override
    public void setDuplicatasNota(List<DuplicataNota> duplicatasNota) {
        Logger.getLogger(getClass()).info("Não implementado, pois não este modelo não utiliza duplicatas");
    }

    /**
     * Builds the base class's default reason, then " de Devolução/Troca de produtos Nº" and the
     * return's id, so id 42 ends the text with "Nº42". Requires devolucaoProduto to be set, since
     * null throws NullPointerException. An unsaved return appends "null".
     */
    @Override
    public String getMotivoMovimentacao() {
        StringBuilder sbMotivo = new StringBuilder();
        sbMotivo.append(getMotivoMovimentacaoPadrao());
        sbMotivo.append(" de Devolução/Troca de produtos Nº");
        sbMotivo.append(devolucaoProduto.getId());

        return sbMotivo.toString();
    }

}
