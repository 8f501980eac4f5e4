/*
 * Runs queries and persistence for Cheque records and keeps one current cheque for salvar(),
 * excluir and isDirty. Most queries add the logged-in company from
 * EmpresaHelper.getEmpresaLogada() as their first argument; find(Long) and
 * findChequesBomParaHojePainelView do not. Many queries come in an entity form and an "Otimizado"
 * form that returns raw Object[] rows. estornaCheque moves a cheque back to
 * StatusCheque.A_COMPENSAR and saves it.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque.StatusCheque;
import br.com.velvonor.ecf.dominio.modelo.cheque.ChequeRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoCheque;

import java.util.Date;
import java.util.List;

public class ChequeService extends VelvonorService<Cheque> {
    
    /**
     * The cheque used by salvar(), excluir and isDirty. It stays null until setCheque is called.
     */
    private Cheque cheque;

    public void salvar() {
        getRepository().saveOrUpdate(cheque);
    }

    /**
     * Saves the given cheque and does not replace the held one.
     */
    public void salvar(Cheque cheque) {
        getRepository().saveOrUpdate(cheque);
    }

    public void excluir() {
        getRepository().delete(cheque);
    }
    
    public Cheque find(Long id) {
        return getRepository().find(id);
    }

    /**
     * The logged-in company is looked up on every call, and the cliente filter is passed through
     * to the repository unchanged.
     */
    public List<Cheque> findChequesEmpresa(ClienteFornecedor cliente) {
        return getRepository().findChequesEmpresa(EmpresaHelper.getEmpresaLogada(), cliente);
    }

    public List<Cheque> findChequesEmpresaByStatus(StatusCheque status, SituacaoCheque situacao, ClienteFornecedor cliente) {
        return getRepository().findChequesEmpresaByStatus(EmpresaHelper.getEmpresaLogada(), status, situacao, cliente);
    }

    public List<Cheque> findChequesACompensarEmpresa() {
        return getRepository().findChequesACompensarEmpresa(EmpresaHelper.getEmpresaLogada());
    }

    public List<Cheque> findChequesCompensadosEmpresa() {
        return getRepository().findChequesCompensadosEmpresa(EmpresaHelper.getEmpresaLogada());
    }

    public List<Cheque> findChequesByPeriodo(Date dataInicial, Date dataFinal, ClienteFornecedor cliente) {
        return getRepository().findChequesByPeriodo(EmpresaHelper.getEmpresaLogada(), dataInicial, dataFinal, cliente);
    }

    /**
     * This overload adds situacao and calls a differently named repository method,
     * findChequesByPeriodoSituacao.
     */
    public List<Cheque> findChequesByPeriodo(Date dataInicial, Date dataFinal, ClienteFornecedor cliente, SituacaoCheque situacao) {
        return getRepository().findChequesByPeriodoSituacao(EmpresaHelper.getEmpresaLogada(), dataInicial, dataFinal, cliente, situacao);
    }

    /**
     * Object[] form of the period query. The overload below maps to
     * findChequesByPeriodoSituacaoOtimizado.
     */
    public List<Object[]> findChequesByPeriodoOtimizado(Date dataInicial, Date dataFinal, ClienteFornecedor cliente) {
        return getRepository().findChequesByPeriodoOtimizado(EmpresaHelper.getEmpresaLogada(), dataInicial, dataFinal, cliente);
    }

    public List<Object[]> findChequesByPeriodoOtimizado(Date dataInicial, Date dataFinal, ClienteFornecedor cliente, SituacaoCheque situacao) {
        return getRepository().findChequesByPeriodoSituacaoOtimizado(EmpresaHelper.getEmpresaLogada(), dataInicial, dataFinal, cliente, situacao);
    }

    public List<Cheque> findChequesByPeriodoStatus(Date dataInicial, Date dataFinal, StatusCheque status, SituacaoCheque situacao, ClienteFornecedor cliente) {
        return getRepository().findChequesByPeriodoStatus(EmpresaHelper.getEmpresaLogada(), dataInicial, dataFinal, status, situacao, cliente);
    }

    public List<Object[]> findChequesByPeriodoStatusOtimizado(Date dataInicial, Date dataFinal, StatusCheque status, SituacaoCheque situacao, ClienteFornecedor cliente) {
        return getRepository().findChequesByPeriodoStatusOtimizado(EmpresaHelper.getEmpresaLogada(), dataInicial, dataFinal, status, situacao, cliente);
    }

    public List<Object[]> findChequesEmpresaOtimizado(ClienteFornecedor cliente) {
        return getRepository().findChequesEmpresaOtimizado(EmpresaHelper.getEmpresaLogada(), cliente);
    }

    public List<Object[]> findChequesEmpresaByStatusOtimizado(StatusCheque status, SituacaoCheque situacao, ClienteFornecedor cliente) {
        return getRepository().findChequesEmpresaByStatusOtimizado(EmpresaHelper.getEmpresaLogada(), status, situacao, cliente);
    }
    
    /**
     * No company is passed here, unlike the other list queries, so any scoping is left to the
     * repository.
     */
    public List<Object[]> findChequesBomParaHojePainelView() {
        return getRepository().findChequesBomParaHojePainelView();
    }
    
    @Override
    protected ChequeRepository getRepository() {
        return getInjector().getInstance(ChequeRepository.class);
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(cheque);
    }

    public Cheque getCheque() {
        return cheque;
    }

    public void setCheque(Cheque cheque) {
        this.cheque = cheque;
    }
    
    /**
     * Changes the status of the cheque passed in, not the held one, and saves it at once. Any
     * other unsaved edits on that object are persisted too.
     */
    public void estornaCheque(Cheque cheque) {
        cheque.setStatus(StatusCheque.A_COMPENSAR);
        salvar(cheque);
    }

}
