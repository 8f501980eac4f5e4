/*
 * Service for cheque situations: it lists and fetches situations, filters them by issued-cheque or
 * received-cheque status, and gets the default situation per status, all through
 * SituacaoChequeRepository. Saving works on the held `situacaoCheque` or on an argument. Removal
 * only deactivates the record, so it still exists and should be listed by findAllDesativados
 * rather than deleted. isDirty asks the repository, not the held object.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoCheque;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoChequeRepository;

import java.util.List;

public class SituacaoChequeService extends VelvonorService<SituacaoCheque> {

    /**
     * Situation being edited; salvar() and remover() act on it, so it must be set first.
     */
    protected SituacaoCheque situacaoCheque;

    @Override
    protected SituacaoChequeRepository getRepository() {
        return this.getInjector().getInstance(SituacaoChequeRepository.class);
    }

    public SituacaoCheque getSituacaoCheque() {
        return situacaoCheque;
    }

    public void setSituacaoCheque(SituacaoCheque situacaoCheque) {
        this.situacaoCheque = situacaoCheque;
    }

    public List<SituacaoCheque> findAll(){
        return this.getRepository().findAll();
    }

    public SituacaoCheque find(Long id){
        return this.getRepository().find(id);
    }

    public List<SituacaoCheque> findAllDesativados() {
        return this.getRepository().findAllDesativados();
    }

    public void salvar() {
        this.getRepository().saveOrUpdate(situacaoCheque);
    }

    public void salvar(SituacaoCheque situacaoCheque){
        this.getRepository().saveOrUpdate(situacaoCheque);
    }

    /**
     * Soft delete: flags the held situation inactive and saves it through salvar().
     */
    public void remover() {
        situacaoCheque.setAtivo(false);
        salvar();
    }

    /**
     * Dirtiness comes from the repository itself, unlike services that check their held object.
     */
    @Override
    public boolean isDirty() {
        return this.getRepository().isDirty();
    }

    /**
     * Two overloads, one per cheque kind: Cheque.StatusCheque for issued cheques and
     * ChequeRecebido.StatusChequeRecebido for received ones; the compiler picks by argument type.
     */
    public List<SituacaoCheque> getSituacoesByStatus(Cheque.StatusCheque status){
        return this.getRepository().getSituacoesByStatus(status);
    }
    public List<SituacaoCheque> getSituacoesByStatus(ChequeRecebido.StatusChequeRecebido status){
        return this.getRepository().getSituacoesByStatus(status);
    }

    /**
     * Default situation for a status, again with separate overloads for issued and received cheque
     * enums.
     */
    public SituacaoCheque getSituacaoPadrao(Cheque.StatusCheque status){
        return this.getRepository().getSituacaoPadrao(status);
    }

    public SituacaoCheque getSituacaoPadrao(ChequeRecebido.StatusChequeRecebido status){
        return this.getRepository().getSituacaoPadrao(status);
    }

    /**
     * Chooses situations by cheque direction from a boolean instead of a status enum.
     */
    public List<SituacaoCheque> getSituacoesByCheque(boolean emitido){
        return this.getRepository().getSituacoesByCheque(emitido);
    }


}
