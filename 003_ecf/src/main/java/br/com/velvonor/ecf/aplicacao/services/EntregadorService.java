/*
 * Service for Entregador records that passes calls to an EntregadorRepository from the injector.
 * saveOrUpdate, delete and isDirty act on the entregador field, so setEntregador must be called
 * before them.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.entregador.EntregadorRepository;

import java.util.List;

public class EntregadorService extends VelvonorService<Entregador> {

    protected Entregador entregador;

    @Override
    protected EntregadorRepository getRepository() {
	return this.getInjector().getInstance(EntregadorRepository.class);
    }

    public void saveOrUpdate() {
	this.getRepository().saveOrUpdate(this.entregador);
    }

    public void delete() {
	this.getRepository().delete(this.entregador);
    }

    public Entregador find(Long id) {
	return this.getRepository().find(id);
    }

    public List<Entregador> findAll() {
	return this.getRepository().findAll();
    }

    public List<Entregador> findAllDesativados() {
	return this.getRepository().findAllDesativados();
    }

    public List<Entregador> findAll(Empresa empresa) {
	return this.getRepository().findAll(empresa);
    }

    public Entregador getEntregador() {
	return entregador;
    }

    public void setEntregador(Entregador entregador) {
	this.entregador = entregador;
    }

    @Override
    public boolean isDirty() {
	// Returns false when no entregador is set; otherwise isDirtyObject checks that the record is
	// managed and then asks the repository.
	return isDirtyObject(entregador);
    }

    /**
     * This overload ignores the held field and looks a record up by CPF in the repository.
     */
    public Entregador getEntregador(String cpf) {
	return this.getRepository().getEntregador(cpf);
    }

}
