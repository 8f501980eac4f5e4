/*
 * Application service for NFS-e service invoices. It holds one working NotaFiscalServico for
 * salvar() and remover(), and forwards every query, save and delete to a
 * NotaFiscalServicoRepository obtained from the injector on each call. Environment-specific
 * lookups take an AmbienteNFSeEnum that is passed through unchanged.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.NotaFiscalServicoRepository;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;

import java.util.Date;
import java.util.List;

public class NotaFiscalServicoService extends VelvonorService<NotaFiscalServico> {
    
    /**
     * Working note; it is null until setNotaFiscalServico is called, since no constructor sets it.
     */
    protected NotaFiscalServico notaFiscalServico;
    
    @Override
    protected NotaFiscalServicoRepository getRepository() {
        return getInjector().getInstance(NotaFiscalServicoRepository.class);
    }
    
    public NotaFiscalServico getNotaFiscalServico() {
        return notaFiscalServico;
    }
    
    public void setNotaFiscalServico(NotaFiscalServico notaFiscalServico) {
        this.notaFiscalServico = notaFiscalServico;
    }
    
    public List<NotaFiscalServico> findAll() {
        return getRepository().findAll();
    }
    
    public List<NotaFiscalServico> findAll(AmbienteNFSeEnum ambiente) {
        return getRepository().findAll(ambiente);
    }
    
    /**
     * Takes a list of NFS-e numbers but delegates to the repository's RPS-number lookup,
     * findNotasByNumeroRPS.
     */
    public List<NotaFiscalServico> findNotasByNumeroNFSe(List<Long> listNumeroNFSe) {
        return getRepository().findNotasByNumeroRPS(listNumeroNFSe);
    }
    
    public List<NotaFiscalServico> findNotasPeriodo(Date dataInicial, Date dataFinal, AmbienteNFSeEnum ambiente) {
        return getRepository().findNotasPeriodo(dataInicial, dataFinal, ambiente);
    }
    
    public List<NotaFiscalServico> findNotasPeriodoOptimized(Date dataInicial, Date dataFinal, AmbienteNFSeEnum ambiente) {
        return getRepository().findNotasPeriodoOptimized(dataInicial, dataFinal, ambiente);
    }
    
    public NotaFiscalServico find(Long id) {
        return getRepository().find(id);
    }
    
    public NotaFiscalServico findNotaByNumeroRPS(Long numeroNotaServico) {
        return getRepository().findNotaByNumeroRPS(numeroNotaServico);
    }
    
    public void salvar() {
        getRepository().saveOrUpdate(notaFiscalServico);
    }
    
    public void salvar(NotaFiscalServico notaFiscalServico) {
        getRepository().saveOrUpdate(notaFiscalServico);
    }
    
    public void remover() {
        getRepository().delete(notaFiscalServico);
    }
    
    /**
     * Unlike the other services here, dirtiness is asked of the repository rather than checked on
     * the held note with isDirtyObject.
     */
    @Override
    public boolean isDirty() {
        return getRepository().isDirty();
    }
    
    /**
     * The next NFS-e number comes straight from the repository for the given environment; no
     * increment is applied here.
     */
    public Long findProximoNumeroNFSe(AmbienteNFSeEnum ambiente) {
        return getRepository().findProximoNumeroNFSe(ambiente);
    }
    
}
