/*
 * Service for entry invoices that holds one current NotaFiscalEntrada plus a list of products
 * gathered for its items. It forwards saving, deletion and queries to a repository taken from the
 * injector, and the no-argument salvar, remover and isDirty act on the held invoice. Two CFOP
 * helpers pick the most frequent CFOP among a list of items and turn it into the matching inbound
 * code. They then look that code up through CFOPService, falling back to the original code when
 * the converted one is not found.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntradaRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedor;
import br.com.velvonor.importacao.web.model.nfe.common.ItemNotaFiscal;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class NotaFiscalEntradaService extends VelvonorService<NotaFiscalEntrada> {

    protected NotaFiscalEntrada notaFiscalEntrada;
    /**
     * Starts as an empty list so addProdutoItem works without a prior setter call;
     * setProdutosItens replaces the list, and setting null makes later adds throw.
     */
    protected List<Produto> produtosItens = Lists.newArrayList();

    public void salvar(){
        getRepository().saveOrUpdate(notaFiscalEntrada);
    }

    public void remover(){
        getRepository().delete(notaFiscalEntrada);
    }

    /**
     * Deletes the held invoice together with the given supplier-product links in one repository
     * call.
     */
    public void remover(List<ProdutoFornecedor> produtosFornecedores){
        getRepository().delete(notaFiscalEntrada, produtosFornecedores);
    }

    public List<NotaFiscalEntrada> getNotasEntrada(){
        return getRepository().findAll();
    }

    /**
     * Reloads the invoice by the id of the given instance; a null argument throws
     * NullPointerException.
     */
    public NotaFiscalEntrada findNotaFiscal(NotaFiscalEntrada nfe) {
        return getRepository().find(nfe.getId());
    }

    public NotaFiscalEntrada getChaveAcessoNotaFiscal(String chaveAcesso) {
        return getRepository().getChaveAcessoNotaFiscal(chaveAcesso);
    }

    public NotaFiscalEntrada find(Long id) {
        return getRepository().find(id);
    }

    @Override
    public NotaFiscalEntradaRepository getRepository() {
        return InjectorHelper.getInjector().getInstance(NotaFiscalEntradaRepository.class);
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(this.notaFiscalEntrada);
    }

    public NotaFiscalEntrada getNotaFiscalEntrada() {
        return notaFiscalEntrada;
    }

    public void setNotaFiscalEntrada(NotaFiscalEntrada notaFiscalEntrada) {
        this.notaFiscalEntrada = notaFiscalEntrada;
    }

    public List<Produto> getProdutosItens() {
        return produtosItens;
    }

    public void setProdutosItens(List<Produto> produtosItens) {
        this.produtosItens = produtosItens;
    }

    public void addProdutoItem(Produto produto) {
        this.produtosItens.add(produto);
    }

    /**
     * Passes true as the emissao flag; the repository query decides what that flag selects.
     */
    public List<NotaFiscalEntrada> getNotasFiscaisEntradaPeriodo(Date dataInicial, Date dataFinal) {
        return this.getNotasFiscaisEntradaPeriodo(dataInicial, dataFinal, true);
    }

    public List<NotaFiscalEntrada> getNotasFiscaisEntradaPeriodo(Date dataInicial, Date dataFinal, boolean emissao) {
        return getRepository().getNotasFiscaisEntradaPeriodo(dataInicial, dataFinal, emissao);
    }

    /**
     * Precondition: itens must be non-empty and each CFOP non-null. A code starting with 5, 6 or 7
     * also needs at least four characters, or get(0), equals or substring throws.
     */
    public CFOP buscarCfopByDescricao(List<ItemNotaFiscal> itens){
        List<String> listaCfop = Lists.newArrayList();
        for (ItemNotaFiscal i : itens) {
            listaCfop.add(i.getCfop());
        }
        String selecionado = itens.get(0).getCfop();
        Integer quantidade = -1;
        // Keeps the most frequent CFOP. The first item always sets the starting value because
        // quantidade begins at -1, and a later code replaces it only with a strictly higher count,
        // so ties go to the earliest. Example: 5102, 5405, 5102 picks 5102 with count 2.
        for (ItemNotaFiscal i : itens) {
            if(quantidade < 0){
                selecionado = i.getCfop();
                quantidade = Collections.frequency(listaCfop, i.getCfop());
            } else if(quantidade < Collections.frequency(listaCfop, i.getCfop())){
                selecionado = i.getCfop();
                quantidade = Collections.frequency(listaCfop, i.getCfop());
            }
        }

        // The chosen code before conversion, kept for the fallback lookup.
        String cfop = selecionado;

        // These two codes map to fixed inbound codes, which start with 2 and 1, so the prefix step
        // below leaves them unchanged.
        if(selecionado.equals("6107")){
            selecionado = "2101";
        }

        if(selecionado.equals("5405")){
            selecionado = "1411";
        }

        // Swaps a leading 5, 6 or 7 for 1, 2 or 3 and keeps the next three characters, so 5102
        // becomes 1102 and 6403 becomes 2403; any other first digit leaves the code as it is.
        if(selecionado.substring(0, 1).equals("5")){
            selecionado = "1" + (selecionado.substring(1, 4));
        } else if(selecionado.substring(0, 1).equals("6")){
            selecionado = "2" + (selecionado.substring(1, 4));
        } else if(selecionado.substring(0, 1).equals("7")){
            selecionado = "3" + (selecionado.substring(1, 4));
        }

        CFOPService serviceCfop = new CFOPService();

        // Tries the converted code first and falls back to the original one; when the converted
        // code is found, findByCodigo runs twice with it.
        return serviceCfop.findByCodigo(selecionado) != null ? serviceCfop.findByCodigo(selecionado) : serviceCfop.findByCodigo(cfop);
    }

    /**
     * Applies the same selection, conversion and fallback as buscarCfopByDescricao to stored
     * entry-invoice items, with the same preconditions.
     */
    public CFOP buscarCfopByDescricaoItens(List<ItemNotaFiscalEntrada> itens){
        List<String> listaCfop = Lists.newArrayList();
        for (ItemNotaFiscalEntrada i : itens) {
            listaCfop.add(i.getCfop());
        }
        String selecionado = itens.get(0).getCfop();
        Integer quantidade = -1;
        for (ItemNotaFiscalEntrada i : itens) {
            if(quantidade < 0){
                selecionado = i.getCfop();
                quantidade = Collections.frequency(listaCfop, i.getCfop());
            } else if(quantidade < Collections.frequency(listaCfop, i.getCfop())){
                selecionado = i.getCfop();
                quantidade = Collections.frequency(listaCfop, i.getCfop());
            }
        }

        String cfop = selecionado;

        if(selecionado.equals("6107")){
            selecionado = "2101";
        }

        if(selecionado.equals("5405")){
            selecionado = "1411";
        }

        if(selecionado.substring(0, 1).equals("5")){
            selecionado = "1" + (selecionado.substring(1, 4));
        } else if(selecionado.substring(0, 1).equals("6")){
            selecionado = "2" + (selecionado.substring(1, 4));
        } else if(selecionado.substring(0, 1).equals("7")){
            selecionado = "3" + (selecionado.substring(1, 4));
        }

        CFOPService serviceCfop = new CFOPService();

        return serviceCfop.findByCodigo(selecionado) != null ? serviceCfop.findByCodigo(selecionado) : serviceCfop.findByCodigo(cfop);
    }

    /**
     * Fetches a single item by its own id, not by the invoice id.
     */
    public ItemNotaFiscalEntrada buscaItemNotaEntrada(Long idItemNotaEntrada) {
        return getRepository().getItemNotaFiscalEntrada(idItemNotaEntrada);
    }

}
