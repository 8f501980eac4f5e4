/*
 * Pass-through service for NFS-e service codes: each method delegates to a ServicoNFSeRepository
 * fetched from the injector per call. The held `servico`, set through setServico, is what
 * saveOrUpdate persists and what isDirty inspects.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.servico.ServicoNFSeRepository;
import br.com.velvonor.ecf.dominio.modelo.servico.ServicoNfse;

import java.util.List;

public class ServicoNFSeService extends VelvonorService<ServicoNfse> {

    private ServicoNfse servico;

    public ServicoNfse getServico() {
        return servico;
    }

    public void setServico(ServicoNfse servico) {
        this.servico = servico;
    }

    @Override
    protected ServicoNFSeRepository getRepository() {
        return this.getInjector().getInstance(ServicoNFSeRepository.class);
    }

    public List<ServicoNfse> findAll() {
        return this.getRepository().findAll();
    }

    public ServicoNfse find(Long id){
        return this.getRepository().find(id);
    }

    public void saveOrUpdate() {
        this.getRepository().saveOrUpdate(servico);
    }

    @Override
    public boolean isDirty() {
        return this.isDirtyObject(this.servico);
    }

    /**
     * Looks up by the string code instead of the database id; SubServicoNFSeService uses it to
     * resolve the parent service.
     */
    public ServicoNfse findServico(String codigoServicoNFSe) {
        return this.getRepository().findServico(codigoServicoNFSe);
    }
}
