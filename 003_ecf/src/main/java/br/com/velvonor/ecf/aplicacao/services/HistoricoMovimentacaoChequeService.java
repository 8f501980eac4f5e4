/*
 * Logs a status change of a cheque, either received or issued, as a history row stamped with the
 * current date and the logged-in company. registrarHistorico builds and saves that row directly.
 * The field historicoCheque backs only the no-argument salvar, excluir and isDirty, and nothing in
 * this class assigns it.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.HistoricoMovimentacaoCheque;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.HistoricoMovimentacaoChequeRepository;

import java.util.Date;

public class HistoricoMovimentacaoChequeService extends VelvonorService<HistoricoMovimentacaoCheque> {

    private HistoricoMovimentacaoCheque historicoCheque;

    public void salvar() {
        getRepository().saveOrUpdate(historicoCheque);
    }
    
    public void salvar(final HistoricoMovimentacaoCheque historico) {
        getRepository().saveOrUpdate(historico);
    }

    public void excluir() {
        getRepository().delete(historicoCheque);
    }
    
    public void registrarHistorico(final ChequeRecebido chequeRecebido, final Cheque chequeEmitido) {
        
        final HistoricoMovimentacaoCheque historico = new HistoricoMovimentacaoCheque();
        // The received cheque wins. If both are given, only the received one is recorded. If
        // chequeRecebido is null, then chequeEmitido must be non-null, or getStatus throws
        // NullPointerException.
        if (chequeRecebido != null) {
            historico.setChequeRecebido(chequeRecebido);
            // The status is read at call time, so the row shows the status the cheque had when it
            // moved.
            historico.setStatusChequeRecebido(chequeRecebido.getStatus());
        }
        else {
            historico.setChequeEmitido(chequeEmitido);
            historico.setStatusChequeEmitido(chequeEmitido.getStatus());
        }

        historico.setData(new Date());
        historico.setEmpresa(EmpresaHelper.getEmpresaLogada());
        salvar(historico);
        
    }

    @Override
    protected HistoricoMovimentacaoChequeRepository getRepository() {
        return getInjector().getInstance(HistoricoMovimentacaoChequeRepository.class);
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(historicoCheque);
    }


}
