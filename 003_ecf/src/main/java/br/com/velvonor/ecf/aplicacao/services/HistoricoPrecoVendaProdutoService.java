/*
 * Keeps the sale price history of products and reacts to price changes.
 * gerarNovoHistoricoPrecoVenda first asks verificaAlteracaoPreco whether the product's current
 * unit price differs from the last recorded one. Only then does it write a new row through the
 * historico field. If the product is part of any kit, it also asks the user whether to carry the
 * new price into those kits. The other methods forward queries and deletions to the repository.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.KitProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoVendaProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoVendaProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.Date;
import java.util.List;
import org.eclipse.jface.dialogs.IDialogConstants;

public class HistoricoPrecoVendaProdutoService extends VelvonorService<HistoricoPrecoVendaProduto> {

    private HistoricoPrecoVendaProduto historico;

    @Override
    protected HistoricoPrecoVendaProdutoRepository getRepository() {
        return getInjector().getInstance(HistoricoPrecoVendaProdutoRepository.class);
    }

    public void salvar() {
        getRepository().saveOrUpdate(historico);
    }

    public void salvar(HistoricoPrecoVendaProduto historico) {
        getRepository().saveOrUpdate(historico);
    }

    public void remover() {
        getRepository().delete(historico);
    }

    public void remover(final HistoricoPrecoVendaProduto hist) {
        getRepository().delete(hist);
    }

    /**
     * The invoice's rows are deleted one call at a time; a null or empty lookup removes nothing.
     */
    public void removerHistoricoNotaFiscalEntrada(final NotaFiscalEntrada nota) {
        final List<HistoricoPrecoVendaProduto> listHistoricoPrecoVenda = findHistoricosNotaFiscalEntrada(nota);
        if (listHistoricoPrecoVenda != null && !listHistoricoPrecoVenda.isEmpty()) {
            for (HistoricoPrecoVendaProduto hist : listHistoricoPrecoVenda) {
                remover(hist);
            }
        }

    }

    public List<HistoricoPrecoVendaProduto> findAll() {
        return getRepository().findAll();
    }

    public HistoricoPrecoVendaProduto find(Long id) {
        return getRepository().find(id);
    }

    public List<HistoricoPrecoVendaProduto> retornaHistoricoByProduto(final Produto p) {
        return getRepository().retornaHistoricoByProduto(p);
    }

    public HistoricoPrecoVendaProduto getHistorico() {
        return historico;
    }

    public void setHistorico(HistoricoPrecoVendaProduto historico) {
        this.historico = historico;
    }

    public HistoricoPrecoVendaProduto findUltimoPrecoProduto(final Produto p) {
        return getRepository().findUltimoPrecoProduto(p);
    }

    public List<HistoricoPrecoVendaProduto> findHistoricosNotaFiscalEntrada(final NotaFiscalEntrada nota) {
        return getRepository().findHistoricosByNotaFiscalEntrada(nota);
    }

    /**
     * Overwrites the held historico with the new row. Later remover or isDirty calls therefore act
     * on this row, not on one set earlier through setHistorico.
     */
    public void gerarNovoHistoricoPrecoVenda(final Produto produto) {
        if (verificaAlteracaoPreco(produto)) {
            historico = new HistoricoPrecoVendaProduto();
            historico.setData(new Date());
            historico.setEmpresa(EmpresaHelper.getEmpresaLogada());
            historico.setProduto(produto);
            historico.setValorUnitario(produto.getValorUnitarioComercial());
            // The history row is saved before the kit question, so it stays even if the user
            // declines the kit update.
            salvar();

            // Kits are found through a new view model on each call, and the same instance then
            // updates them. findAllByProduto must not return null, or isEmpty throws.
            final KitProdutoViewModel viewModelKitProduto = new KitProdutoViewModel();
            final List<KitProduto> kits = viewModelKitProduto.findAllByProduto(produto);
            if (!kits.isEmpty()){
                // Kit values are updated only when the dialog returns YES_ID; any other answer leaves
                // the kits at their old value.
                if(MessageHelper.openQuestionWarnYesNo(String.format("O produto [%s] está inserido em um ou mais kits.\n" +
                        "Ao alterar o valor de venda o valor do kit também sofrerá alterações.\n"+
                        "Deseja prosseguir?", produto.getCodigoInterno())) == IDialogConstants.YES_ID){

                    viewModelKitProduto.atualizarValorkits(kits, produto);
                }
            }
        }
    }

    /**
     * Returns false only when a previous row exists and its value equals the current price. With a
     * last row of 12.50 and a current price of 12.50 it returns false and no row is written. A
     * current price of 13.00, or no previous row, returns true. A null value on the last row
     * throws when compareTo is called.
     */
    public boolean verificaAlteracaoPreco(final Produto prod) {
        final HistoricoPrecoVendaProduto ultimoPreco = findUltimoPrecoProduto(prod);
        if ((ultimoPreco != null) && ultimoPreco.getValorUnitario().compareTo(prod.getValorUnitarioComercial()) == 0) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(historico);
    }

}
