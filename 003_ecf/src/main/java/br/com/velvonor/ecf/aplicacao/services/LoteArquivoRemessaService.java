/*
 * Wraps LoteArquivoRemessaRepository for remittance-file batches. One batch is held in a field for
 * the no-argument salvar and for isDirty, and an overload of salvar persists a batch passed in
 * instead. It also derives the next daily sequence number for a bank account from the last one
 * stored.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.boleto.LoteArquivoRemessa;
import br.com.velvonor.ecf.dominio.modelo.boleto.LoteArquivoRemessaRepository;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;

import java.util.Date;
import java.util.List;

public class LoteArquivoRemessaService extends VelvonorService<LoteArquivoRemessa> {

    /**
     * Batch currently being edited; protected, so subclasses can reach it directly.
     */
    protected LoteArquivoRemessa loteArquivoRemessa;

    public void salvar () {
        getRepository().saveOrUpdate(loteArquivoRemessa);
    }
    
    public void salvar (LoteArquivoRemessa loteArquivoRemessa) {
        getRepository().saveOrUpdate(loteArquivoRemessa);
    }

    public LoteArquivoRemessa find (Long id) {
        return getRepository().find(id);
    }
    
    public List<LoteArquivoRemessa> findAll () {
        return getRepository().findAll();
    }
    
    public List<LoteArquivoRemessa> findAllByContaCorrente (Conta contaCorrente, Date dataInicial, Date dataFinal) {
        return getRepository().findAllByContaCorrente(contaCorrente, dataInicial, dataFinal);
    }

    public boolean isLoteSequencialDiarioUtilizado (Conta contaCorrente, Integer lote, Integer sequencialDiario) {
        return getRepository().isLoteSequencialDiarioUtilizado(contaCorrente, lote, sequencialDiario);
    }
    
    /**
     * Returns the last stored daily sequence plus one, or 1 when the repository returns null
     * because no earlier number exists. Example: a last stored value of 7 gives 8. The += only
     * changes the local variable, not anything stored.
     */
    public Integer getProximoSequencialDiario(Conta contaCorrente) {
        Integer ultimoNumero = getRepository().getSequencialDiario(contaCorrente);
        if (ultimoNumero != null) {
            return ultimoNumero+=1;
        }
        return 1;
    }
    
    @Override
    protected LoteArquivoRemessaRepository getRepository () {
        return getInjector().getInstance(LoteArquivoRemessaRepository.class);
    }


    @Override
    public boolean isDirty () {
        return isDirtyObject(loteArquivoRemessa);
    }
    
    public LoteArquivoRemessa getLoteArquivoRemessa() {
        return loteArquivoRemessa;
    }
    
    public void setLoteArquivoRemessa(LoteArquivoRemessa loteArquivoRemessa) {
        this.loteArquivoRemessa = loteArquivoRemessa;
    }
}
