/*
 * Runs queries and persistence for ChequeRecebido records. Most queries add the logged-in company
 * from EmpresaHelper.getEmpresaLogada() as their first argument, so their results are limited to
 * that company. find(Long) and findChequesBomParaHojePainelView pass no company. Many queries come
 * in pairs: one form returns ChequeRecebido entities, and an "Otimizado" form returns raw Object[]
 * rows whose columns are set by the repository. salvar(), excluir and isDirty act on the held
 * cheque.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido.StatusChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebidoRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoCheque;

import java.util.Date;
import java.util.List;

public class ChequeRecebidoService extends VelvonorService<ChequeRecebido> {

    /**
     * The cheque used by salvar(), excluir and isDirty. It is protected, so subclasses can reach
     * it directly.
     */
    protected ChequeRecebido chequeRecebido;

    public void salvar() {
        getRepository().saveOrUpdate(chequeRecebido);
    }

    /**
     * Saves the given cheque and leaves the held one unchanged.
     */
    public void salvar(ChequeRecebido chequeRecebido) {
        getRepository().saveOrUpdate(chequeRecebido);
    }

    public void excluir() {
        getRepository().delete(chequeRecebido);
    }

    public ChequeRecebido find(Long id) {
        return getRepository().find(id);
    }

    /**
     * The logged-in company is looked up on every call, and the cliente filter is passed through
     * to the repository unchanged.
     */
    public List<ChequeRecebido> findChequesRecebidosEmpresa(ClienteFornecedor cliente) {
        return getRepository().findChequesRecebidosEmpresa(EmpresaHelper.getEmpresaLogada(), cliente);
    }

    public List<ChequeRecebido> findChequesRecebidosEmpresaByStatus(StatusChequeRecebido status, SituacaoCheque situacao, ClienteFornecedor cliente) {
        return getRepository().findChequesRecebidosEmpresaByStatus(EmpresaHelper.getEmpresaLogada(), status, situacao, cliente);
    }

    /**
     * Same filter as findChequesRecebidosEmpresa, but returns Object[] rows instead of entities.
     */
    public List<Object[]> findChequesRecebidosEmpresaOtimizado(ClienteFornecedor cliente) {
        return getRepository().findChequesRecebidosEmpresaOtimizado(EmpresaHelper.getEmpresaLogada(), cliente);
    }

    public List<Object[]> findChequesRecebidosEmpresaByStatusOtimizado(StatusChequeRecebido status, SituacaoCheque situacao, ClienteFornecedor cliente) {
        return getRepository().findChequesRecebidosEmpresaByStatusOtimizado(EmpresaHelper.getEmpresaLogada(), status, situacao, cliente);
    }

    public List<ChequeRecebido> findChequesRecebidosABaixarEmpresa() {
        return getRepository().findChequesRecebidosABaixarEmpresa(EmpresaHelper.getEmpresaLogada());
    }

    public List<ChequeRecebido> findChequesRecebidosACompensarEmpresa() {
        return getRepository().findChequesRecebidosACompensarEmpresa(EmpresaHelper.getEmpresaLogada());
    }

    public List<ChequeRecebido> findChequesAPreDatadosEmpresa() {
        return getRepository().findChequesAPreDatadosEmpresa(EmpresaHelper.getEmpresaLogada());
    }

    public List<ChequeRecebido> findChequesByPeriodo(Date dataInicial, Date dataFinal, ClienteFornecedor cliente) {
        return getRepository().findChequesByPeriodo(EmpresaHelper.getEmpresaLogada(), dataInicial, dataFinal, cliente);
    }

    /**
     * This overload adds situacao and calls a differently named repository method,
     * findChequesByPeriodoSituacao.
     */
    public List<ChequeRecebido> findChequesByPeriodo(Date dataInicial, Date dataFinal, ClienteFornecedor cliente, SituacaoCheque situacao) {
        return getRepository().findChequesByPeriodoSituacao(EmpresaHelper.getEmpresaLogada(), dataInicial, dataFinal, cliente, situacao);
    }

    public List<ChequeRecebido> findChequesByPeriodoStatus(Date dataInicial, Date dataFinal, StatusChequeRecebido status, SituacaoCheque situacao, ClienteFornecedor cliente) {
        return getRepository().findChequesByPeriodoStatus(EmpresaHelper.getEmpresaLogada(), dataInicial, dataFinal, status, situacao, cliente);
    }

    /**
     * Object[] form of the period query. The overload below adds situacao and calls
     * findChequesByPeriodoSituacaoOtimizado.
     */
    public List<Object[]> findChequesByPeriodoOtimizado(Date dataInicial, Date dataFinal, ClienteFornecedor cliente) {
        return getRepository().findChequesByPeriodoOtimizado(EmpresaHelper.getEmpresaLogada(), dataInicial, dataFinal, cliente);
    }

    public List<Object[]> findChequesByPeriodoOtimizado(Date dataInicial, Date dataFinal, ClienteFornecedor cliente, SituacaoCheque situacao) {
        return getRepository().findChequesByPeriodoSituacaoOtimizado(EmpresaHelper.getEmpresaLogada(), dataInicial, dataFinal, cliente, situacao);
    }

    public List<Object[]> findChequesByPeriodoStatusOtimizado(Date dataInicial, Date dataFinal, StatusChequeRecebido status, SituacaoCheque situacao, ClienteFornecedor cliente) {
        return getRepository().findChequesByPeriodoStatusOtimizado(EmpresaHelper.getEmpresaLogada(), dataInicial, dataFinal, status, situacao, cliente);
    }
    
    /**
     * Unlike the other list queries here, no company is passed, so any scoping is left to the
     * repository.
     */
    public List<Object[]> findChequesBomParaHojePainelView() {
        return getRepository().findChequesBomParaHojePainelView();
    }
    
    /**
     * The repository is fetched from the injector on every call rather than kept in a field.
     */
    @Override
    protected ChequeRecebidoRepository getRepository() {
        return getInjector().getInstance(ChequeRecebidoRepository.class);
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(this.chequeRecebido);
    }

    public ChequeRecebido getChequeRecebido() {
        return chequeRecebido;
    }

    public void setChequeRecebido(ChequeRecebido chequeRecebido) {
        this.chequeRecebido = chequeRecebido;
    }

}
