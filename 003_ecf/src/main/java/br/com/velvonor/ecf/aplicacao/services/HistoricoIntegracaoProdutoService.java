/*
 * Records each product lookup made through the Gtech integration as a history row, and works out
 * how many lookups the logged-in company has left today. The field historico backs the no-argument
 * salvar, remover and isDirty. criarHistoricoProduto builds and saves a fresh row without touching
 * that field. getQuantidadRestante reads the company's daily limit and subtracts countByData for
 * the current date.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.historicoIntegracaoProduto.HistoricoIntegracaoProduto;
import br.com.velvonor.ecf.dominio.modelo.historicoIntegracaoProduto.HistoricoIntegracaoProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.integracaoGtech.ProdutoIntegracaoGtech;

import java.util.Date;
import java.util.List;

public class HistoricoIntegracaoProdutoService extends VelvonorService<HistoricoIntegracaoProduto> {

    private HistoricoIntegracaoProduto historico;

    @Override
    protected HistoricoIntegracaoProdutoRepository getRepository() {
        // The repository is looked up from the injector on every call, not cached in a field.
        return getInjector().getInstance(HistoricoIntegracaoProdutoRepository.class);
    }

    public void salvar() {
        getRepository().saveOrUpdate(historico);
    }

    public void salvar(final HistoricoIntegracaoProduto historico) {
        getRepository().saveOrUpdate(historico);
    }

    public void remover() {
        getRepository().delete(historico);
    }

    public List<HistoricoIntegracaoProduto> findAll() {
        return getRepository().findAll();
    }

    public HistoricoIntegracaoProduto find(final Long id) {
        return getRepository().find(id);
    }

    public HistoricoIntegracaoProduto getHistorico() {
        return historico;
    }

    public void setHistorico(HistoricoIntegracaoProduto historico) {
        this.historico = historico;
    }

    public Long countByData(final Date data) {
        return getRepository().countByData(data);
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(historico);
    }

    public void criarHistoricoProduto(final ProdutoIntegracaoGtech prodIntegracao) {
        final HistoricoIntegracaoProduto historico = new HistoricoIntegracaoProduto();
        historico.setEmpresa(EmpresaHelper.getEmpresaLogada());
        historico.setUsuario(UsuarioHelper.getUsuarioLogado());
        historico.setData(new Date());
        // The product text is description, a hyphen, then EAN: description "Cafe" and EAN "123"
        // give "Cafe-123"; a null description or EAN makes concat throw NullPointerException.
        historico.setProduto(prodIntegracao.getDescricao().concat("-").concat(prodIntegracao.getEan()));
        salvar(historico);
    }

    public Long getQuantidadRestante(){
        final Long qtdTotal = EmpresaHelper.getParametrosEmpresaLogada().getQuantidadeConsultaDiariaIntegracaoProdutoGtech();
        final Long qtdDia = countByData(new Date());
        final Long restante = qtdTotal - qtdDia;
        // Never returns a negative: a limit of 50 with 53 lookups counted gives -3, which is
        // returned as 0. A null limit or count fails on unboxing before this point.
        return restante < 0L  ? 0L : restante;
    }
}
