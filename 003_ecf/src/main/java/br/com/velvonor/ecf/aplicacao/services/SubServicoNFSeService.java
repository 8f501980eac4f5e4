/*
 * Service for NFS-e sub-services: it lists them, finds them by id or by parent service, and saves
 * the held `subServico`, all through SubServicoNFSeRepository. findSubServico takes two string
 * codes, resolves the parent service through a new ServicoNFSeService, and then queries
 * sub-services under it.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.servico.ServicoNfse;
import br.com.velvonor.ecf.dominio.modelo.servico.SubServicoNFSeRepository;
import br.com.velvonor.ecf.dominio.modelo.servico.SubServicoNfse;

import java.util.List;

public class SubServicoNFSeService extends VelvonorService<SubServicoNfse> {

    /**
     * Held sub-service; its accessors are named getServico/setServico but read and write this
     * field.
     */
    private SubServicoNfse subServico;

    public SubServicoNfse getServico() {
        return subServico;
    }

    public void setServico(SubServicoNfse servico) {
        this.subServico = servico;
    }

    @Override
    protected SubServicoNFSeRepository getRepository() {
        return this.getInjector().getInstance(SubServicoNFSeRepository.class);
    }

    public List<SubServicoNfse> findAll() {
        return this.getRepository().findAll();
    }

    public SubServicoNfse find(Long id){
        return this.getRepository().find(id);
    }

    public void saveOrUpdate() {
        this.getRepository().saveOrUpdate(subServico);
    }

    @Override
    public boolean isDirty() {
        return this.isDirtyObject(this.subServico);
    }

    public List<SubServicoNfse> findSubServicoByServico(ServicoNfse servicoNFSe) {
        return this.getRepository().findSubServicoByServico(servicoNFSe);
    }

    /**
     * Resolves the parent from its code first. Whatever findServico returns is passed to the
     * repository as is, together with the sub-service code.
     */
    public SubServicoNfse findSubServico(String codigoSubServicoNFSe, String codigoServico) {
        ServicoNfse servicoNFSe = new ServicoNFSeService().findServico(codigoServico);
        return this.getRepository().findSubServico(codigoSubServicoNFSe, servicoNFSe);
    }
}
