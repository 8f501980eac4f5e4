/*
 * Keeps the purchase price history of products, whose rows can be found by product, supplier,
 * entry invoice, reference or date. Most methods forward directly to the repository. The field
 * historico backs the no-argument salvar, remover and isDirty. removerHistoricoNotaFiscalEntrada
 * chains findByNotaEntrada with remover(hist) to delete an invoice's rows one at a time.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoCompraProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoCompraProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.Date;
import java.util.List;

public class HistoricoPrecoCompraProdutoService extends VelvonorService<HistoricoPrecoCompraProduto> {

    private HistoricoPrecoCompraProduto historico;

    @Override
    protected HistoricoPrecoCompraProdutoRepository getRepository() {
        return getInjector().getInstance(HistoricoPrecoCompraProdutoRepository.class);
    }

    public void salvar() {
        getRepository().saveOrUpdate(historico);
    }

    /**
     * Persists the given row, not the held field, which stays as it was.
     */
    public void salvar(HistoricoPrecoCompraProduto historico) {
        getRepository().saveOrUpdate(historico);
    }

    public void remover() {
        getRepository().delete(historico);
    }

    /**
     * Deletes the given row only; the held historico is left untouched.
     */
    public void remover(final HistoricoPrecoCompraProduto hist) {
        getRepository().delete(hist);
    }

    /**
     * Each row the repository links to the invoice gets its own delete call. If the lookup returns
     * null or an empty list, nothing is removed.
     */
    public void removerHistoricoNotaFiscalEntrada(final NotaFiscalEntrada nota) {
        final List<HistoricoPrecoCompraProduto> listHistoricoPrecoCompra = findByNotaEntrada(nota);
        if (listHistoricoPrecoCompra != null && !listHistoricoPrecoCompra.isEmpty()) {
            for (HistoricoPrecoCompraProduto hist : listHistoricoPrecoCompra) {
                remover(hist);
            }
        }

    }

    public List<HistoricoPrecoCompraProduto> findAll() {
        return getRepository().findAll();
    }

    public HistoricoPrecoCompraProduto find(Long id) {
        return getRepository().find(id);
    }

    public List<HistoricoPrecoCompraProduto> retornaHistoricoByProduto(final Produto p) {
        return getRepository().retornaHistoricoByProduto(p);
    }

    public HistoricoPrecoCompraProduto getHistorico() {
        return historico;
    }

    public void setHistorico(HistoricoPrecoCompraProduto historico) {
        this.historico = historico;
    }

    public List<HistoricoPrecoCompraProduto> findByNotaEntrada(final NotaFiscalEntrada n) {
        return getRepository().findByNotaEntrada(n);
    }

    /**
     * Which row counts as the latest price is decided by the repository query.
     */
    public HistoricoPrecoCompraProduto findUltimoPrecoProduto(final Produto p) {
        return getRepository().findUltimoPrecoProduto(p);
    }

    /**
     * Both the supplier and the product are passed on, so results are limited to that pair as the
     * query defines it.
     */
    public List<HistoricoPrecoCompraProduto> findHistoricoByFornecedor(ClienteFornecedor forn, Produto p) {
        return getRepository().findHistoricoByFornecedor(forn, p);
    }

    public HistoricoPrecoCompraProduto findHistoricoByReferencia(String referencia) {
        return getRepository().findHistoricoByReferencia(referencia);
    }

    /**
     * The date is handed to the repository as given; how it matches rows is up to that query.
     */
    public List<HistoricoPrecoCompraProduto> findPrecoCompraProdutoPorData(final Produto p, final Date data) {
        return getRepository().findPrecoCompraProdutoPorData(p, data);
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(historico);
    }

}
