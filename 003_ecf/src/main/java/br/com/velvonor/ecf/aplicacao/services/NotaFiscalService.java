/*
 * Serves as the application layer for NF-e invoices. It holds one working NotaFiscal that callers
 * edit, and forwards queries and saves to a NotaFiscalRepository fetched from the injector on each
 * call. Cancellation lookups first compute a cutoff date or window from the state of the logged-in
 * company, then pass it to the repository. The import path runs setarDados, then setarItensNota.
 * It copies an imported invoice's recipient and items onto the held NotaFiscal and collects
 * matched products in produtosItens, so setNotaFiscal must come first.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscalId;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscalRepository;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;

import com.google.common.collect.Lists;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotaFiscalService extends VelvonorService<NotaFiscal> {
    
    /**
     * Working invoice used by saveOrUpdate(), isDirty and the import methods; it is null until
     * setNotaFiscal is called.
     */
    protected NotaFiscal notaFiscal;
    
    public NotaFiscal getNotaFiscal() {
        return notaFiscal;
    }
    
    public void setNotaFiscal(NotaFiscal notaFiscal) {
        this.notaFiscal = notaFiscal;
    }
    
    /**
     * Resolved through the injector on every call rather than kept in a field.
     */
    @Override
    protected NotaFiscalRepository getRepository() {
        return getInjector().getInstance(NotaFiscalRepository.class);
    }
    
    /**
     * Builds a cutoff by subtracting hours from the current time according to state: Paraná and
     * Rio Grande do Sul go back 168 hours, Mato Grosso 8, and every other state 24. For example,
     * called at 10:00, the default branch returns 10:00 on the previous day.
     */
    public Date getDataLimiteCancelamentoNota() {
        Calendar calendar = Calendar.getInstance();
        
        if (EmpresaHelper.getEstadoEmpresaLogada().isParana() || EmpresaHelper.getEstadoEmpresaLogada().isRioGrandeSul()) {
            calendar.add(Calendar.HOUR, -168); // 168 horas = 7 dias
            
        } else if (EmpresaHelper.getEstadoEmpresaLogada().isMatoGrosso()) {
            calendar.add(Calendar.HOUR, -8);
            
        } else {
            calendar.add(Calendar.HOUR, -24); // 24 horas = 1 dia
            
        }
        
        return calendar.getTime();
    }
    
    /**
     * Same scheme for late cancellation, measured from the moment of the call: Rio de Janeiro goes
     * back 744 hours (31 days) and every other state 480 hours (20 days).
     */
    public Date getDataLimiteCancelamentoExtenporaneo() {
        Calendar calendar = Calendar.getInstance();
        
        if (EmpresaHelper.getEstadoEmpresaLogada().isRioDeJaneiro()) {
            calendar.add(Calendar.HOUR, -744); // 744 horas = 31 dias
            
        } else {
            calendar.add(Calendar.HOUR, -480); // 480 horas = 20 dias
        }
        
        return calendar.getTime();
    }
    
    /**
     * Passes the state-dependent cutoff from getDataLimiteCancelamentoNota, so the result shifts
     * with the logged-in company and the clock.
     */
    public List<NotaFiscal> getNotasFiscaisCancelaveis() {
        return getRepository().getNotasFiscaisCancelaveis(this.getDataLimiteCancelamentoNota());
    }
    
    /**
     * @return Lista de notas fiscais que podem ser canceladas após o período adequado.
     */
    public List<NotaFiscal> getNotasFiscaisCancelaveisExtemporaneo(Date dataInicial, Date dataFinal) {
        // Mato Grosso do Sul, Minas Gerais and Amazonas use the unlimited query, which is the only
        // branch that uses dataInicial and dataFinal; the other branches ignore both parameters.
        if (EmpresaHelper.getEstadoEmpresaLogada().isMatoGrossoSul() || EmpresaHelper.getEstadoEmpresaLogada().isMinasGerais() || EmpresaHelper.getEstadoEmpresaLogada().isAmazonas()) {
            return getRepository().getNotasFiscaisCancelaveisIlimitada(dataInicial, dataFinal);
        }
        
        if (EmpresaHelper.getEstadoEmpresaLogada().isMatoGrosso()) {
            // For Mato Grosso the window starts at DateHelper's first day of the current month and
            // ends five business days after the first day of the next month.
            Date dataInicio = DateHelper.getPrimeiroDiaMes(new Date());
            Date dataFim = DateHelper.adicionarDiasUteis(DateHelper.getPrimeiroDiaProximoMes(dataInicio), 5);
            return getRepository().getNotasFiscaisCancelaveis(dataInicio, dataFim);
        }
        
        // Every other state falls back to the fixed cutoff from
        // getDataLimiteCancelamentoExtenporaneo.
        return getRepository().getNotasFiscaisCancelaveis(this.getDataLimiteCancelamentoExtenporaneo());
    }
    
    /**
     * Parameterless variant of the same branching; here only Mato Grosso do Sul and Minas Gerais
     * take the unlimited query.
     */
    public List<NotaFiscal> getNotasFiscaisCancelaveisExtemporaneo() {
        if (EmpresaHelper.getEstadoEmpresaLogada().isMatoGrossoSul() || EmpresaHelper.getEstadoEmpresaLogada().isMinasGerais()) {
            return getRepository().getNotasFiscaisCancelaveisIlimitada();
        }
        
        if (EmpresaHelper.getEstadoEmpresaLogada().isMatoGrosso()) {
            Date dataInicio = DateHelper.getPrimeiroDiaMes(new Date());
            Date dataFim = DateHelper.adicionarDiasUteis(DateHelper.getPrimeiroDiaProximoMes(dataInicio), 5);
            return getRepository().getNotasFiscaisCancelaveis(dataInicio, dataFim);
        }
        
        return getRepository().getNotasFiscaisCancelaveis(this.getDataLimiteCancelamentoExtenporaneo());
    }
    
    public List<NotaFiscal> getNotasFiscaisInutilizaveis() {
        return getRepository().getNotasFiscaisInutilizaveis();
    }
    
    public List<NotaFiscal> getNotasFiscaisPeriodo(Date dataInicial, Date dataFinal) {
        return getRepository().getNotasFiscaisPeriodo(dataInicial, dataFinal);
    }
    
    /**
     * findAllOptimized below calls the same repository method with all four filters set to null.
     */
    public List<NotaFiscal> getNotasFiscaisPeriodoOptimized(Date dataInicial, Date dataFinal, String status, Long produtoId) {
        return getRepository().findAllOptimized(dataInicial, dataFinal, status, produtoId);
    }
    
    public List<NotaFiscal> getNotasFiscaisPeriodoStatus(Date dataInicial, Date dataFinal, String status) {
        return getRepository().getNotasFiscaisPeriodoStatus(dataInicial, dataFinal, status);
    }
    
    public List<NotaFiscal> getNotasRetificacao(Date dataInicial, Date dataFinal, String status) {
        return getRepository().getNotasRetificacao(dataInicial, dataFinal, status);
    }
    
    public List<NotaFiscal> findAll() {
        return getRepository().findAll();
    }
    
    public List<NotaFiscal> findAllOptimized() {
        return getRepository().findAllOptimized(null, null, null, null);
    }
    
    public NotaFiscal find(String serie, String numeroNota, String ambiente, String tipoFaturamento) {
        return getRepository().find(serie, numeroNota, ambiente, tipoFaturamento);
    }
    
    /**
     * Persists the held notaFiscal; use the overload to save another instance without replacing
     * it.
     */
    public void saveOrUpdate() {
        getRepository().saveOrUpdate(notaFiscal);
    }
    
    public void saveOrUpdate(NotaFiscal nf) {
        getRepository().saveOrUpdate(nf);
    }
    
    public NotaFiscal getUltimaNotaFiscal(Integer serie, AmbienteEnum ambienteNota) {
        return getRepository().getUltimaNotaFiscal(serie, ambienteNota);
    }
    
    public long getProximoNumeroNotaFiscal(Integer serie, AmbienteEnum ambienteNota) {
        // The next number is the repository's last number for that series and environment plus
        // one, e.g. a last number of 1520 gives 1521.
        return getRepository().getUltimoNumeroNotaFiscal(serie, ambienteNota) + 1L;
    }
    
    public NotaFiscal findNotaFiscal(NotaFiscalId notaFiscalId) {
        return getRepository().getNotaFiscal(notaFiscalId);
    }
    
    public NotaFiscal findNotaFiscal(NotaFiscalId notaFiscalId, String ambiente) {
        return getRepository().getNotaFiscal(notaFiscalId, ambiente);
    }
    
    public List<NotaFiscal> findNotasFiscaisInutilizarPeriodo(Date dataInicial, Date dataFinal) {
        return getRepository().getNotasFiscaisInutilizadaPeriodo(dataInicial, dataFinal);
    }

    public Long getQuantidadeNotasFiscaisInutilizaveisPeriodo(Date dataInicial, Date dataFinal) {
        return getRepository().getQuantidadeNotasFiscaisInutilizaveisPeriodo(dataInicial, dataFinal);
    }
    
    public NotaFiscal getUltimaNotaEmitida() {
        return getRepository().getUltimaNotaEmitida();
    }
    
    public List<NotaFiscal> getNotasFiscaisByChaveReferenciada(String chaveReferenciada) {
        return getRepository().getNotasFiscaisByChaveReferenciada(chaveReferenciada);
    }
    
    public NotaFiscal findByConsignacaoDevolucao(ConsignacaoDevolucao consignacao) {
        return getRepository().findByConsignacaoDevolucao(consignacao);
    }

	public Object findByConsignacaoDevolucao(Long idConsignacao) {
		return getRepository().findByConsignacaoDevolucao(idConsignacao);
	}
	
	public List<NotaFiscal> findByNotaFiscalEntrada(NotaFiscalEntrada notaEntrada) {
	    return getRepository().findByNotaFiscalEntrada(notaEntrada);
	}
    
    /**
     * Dirty state is checked on the held notaFiscal only.
     */
    @Override
    public boolean isDirty() {
        return isDirtyObject(notaFiscal);
    }
    
    
    /************************************************************************
     * IMPORTAÇÃO
     ***********************************************************************/

    /**
     * Método responsável por setar os dados da nota fiscal
     */
    public void setarDados(br.com.velvonor.importacao.web.model.nfe.common.NotaFiscal nf) {
        // Replaces the recipient with the logged-in company's client/supplier found by the
        // imported CPF/CNPJ, then rebuilds the items. notaFiscal must already be set, or this line
        // throws NullPointerException.
        this.notaFiscal.setDestinatario(new ClienteFornecedorService().getClienteFornecedorEmpresaLogada(nf.getDestinatario().getCpfCnpj()));
        this.setarItensNota(nf);
    }

    /**
     * Método responsável por setar os dados dos itens da nota fiscal
     */
    public void setarItensNota(br.com.velvonor.importacao.web.model.nfe.common.NotaFiscal nf) {
        // A fresh list is built and assigned at the end, so the held invoice's existing items are
        // replaced, not merged. With no imported items, the invoice gets an empty list.
        List<ItemNotaFiscal> itensEntrada = Lists.newArrayList();

        if (!nf.getItens().isEmpty()) {
            Produto produto;

            for (br.com.velvonor.importacao.web.model.nfe.common.ItemNotaFiscal i : nf.getItens()) {
                ItemNotaFiscal item = new ItemNotaFiscal();
                // Products are matched by internal code. An item whose code has no match keeps
                // only the imported description and figures, with no Produto.
                produto = new ProdutoService().findByCodigoInterno(i.getCodigo());

                if (produto != null) {
                    item.setProduto(produto);
                    // Matched products accumulate in produtosItens, which this method never
                    // clears. Repeated imports on the same service therefore keep earlier
                    // products, and a product used by two items appears twice.
                    addProdutoItem(produto);
                }

                item.setDescricaoProduto(i.getDescricao());
                item.setPosicaoItem(i.getPosicaoItem());
                item.setNotaFiscal(this.notaFiscal);
                item.setQuantidade(i.getQuantidadeComercial());
                item.setCfop(new CFOPService().findByCodigo(i.getCfop()));
                item.setValorDesconto(i.getValorDesconto());
                item.setValorUnitario(i.getValorUnitarioComercial());
                // The item total is net of discount: valorItem 100.00 with valorDesconto 10.00
                // gives valorTotal 90.00.
                item.setValorTotal(i.getValorItem().subtract(i.getValorDesconto()));
                item.setCstIcms(new CSTService().findByCodigo(i.getCstIcms(), "ICMS"));
                item.setCstIpi(new CSTService().findByCodigo(i.getCstIpi(), "IPI"));
                // The PIS code is preferred, and the COFINS code is used only when PIS is null,
                // but both are looked up under type "PIS".
                item.setCstPisCofins(new CSTService().findByCodigo(i.getCstPis() != null ? i.getCstPis() : i.getCstCofins(), "PIS"));
                
                // When no CST is found for either code, code 99 of type PIS is used as the
                // fallback.
                if (item.getCstPisCofins() == null) {
                    item.setCstPisCofins(new CSTService().findByCodigo("99", "PIS"));
                }

                itensEntrada.add(item);
            }
        }

        this.notaFiscal.setItensNotaFiscal(itensEntrada);
    }

    /**
     * Products matched during import, shared across import calls on this service instance; the
     * list starts empty.
     */
    private List<Produto> produtosItens = Lists.newArrayList();

    public List<Produto> getProdutosItens() {
        return produtosItens;
    }

    public void setProdutosItens(List<Produto> produtosItens) {
        this.produtosItens = produtosItens;
    }
    
    public void addProdutoItem(Produto produtoItem) {
        this.produtosItens.add(produtoItem);
    }

    public List<NotaFiscal> getNotasFiscaisProduto(Date dataInicial, Date dataFinal, Long idProduto) {
        return getRepository().getNotasFiscaisProduto(dataInicial, dataFinal, idProduto);
    }
    
    
}
