/*
 * Stores images attached to equipment. The held image in the field equipamentos is set through
 * setImagemEquipamento and backs the no-argument salvar and remover. findAll can be narrowed to
 * one equipment. salvar(contato) persists a given image without changing the held one.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.dominio.modelo.equipamento.ImagemEquipamento;
import br.com.velvonor.ecf.dominio.modelo.equipamento.ImagemEquipamentoRepository;

import java.util.List;

public class ImagemEquipamentoService extends VelvonorService<ImagemEquipamento> {

    private ImagemEquipamento equipamentos;

    @Override
    protected ImagemEquipamentoRepository getRepository() {
        return getInjector().getInstance(ImagemEquipamentoRepository.class);
    }
    
    public ImagemEquipamento getImagemEquipamento() {
        return equipamentos;
    }

    public void setImagemEquipamento(ImagemEquipamento contato) {
        this.equipamentos = contato;
    }

    public List<ImagemEquipamento> findAll() {
        return getRepository().findAll();
    }

    /**
     * The equipment is passed to the repository's overload, which does the filtering.
     */
    public List<ImagemEquipamento> findAll(final Equipamento equipamento) {
        return getRepository().findAll(equipamento);
    }  
    
    public ImagemEquipamento find(Long id) {
        return getRepository().find(id);
    }

    public void salvar() {
        getRepository().saveOrUpdate(equipamentos);
    }
    
    public void salvar(final ImagemEquipamento contato) {
        getRepository().saveOrUpdate(contato);
    }

    public void remover() {
        getRepository().delete(equipamentos);
    }
    
    /**
     * Unlike the sibling services, this asks the repository for its own dirty state instead of
     * calling isDirtyObject on the held image.
     */
    @Override
    public boolean isDirty() {
        return getRepository().isDirty();
    }
}
