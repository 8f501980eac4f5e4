/*
 * Service for Equipamento records that passes calls to an EquipamentoRepository from the injector.
 * The list lookups return either one client's linked equipment or all active equipment, depending
 * on whether a client is given. salvar() and remover() act on the held record, while
 * salvar(Equipamento) saves its argument and leaves the field unchanged.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.dominio.modelo.equipamento.EquipamentoRepository;

import java.util.List;

public class EquipamentoService extends VelvonorService<Equipamento> {

    /**
     * Record that salvar() and remover() act on; it is set with setEquipamento.
     */
    private Equipamento equipamentos;

    @Override
    protected EquipamentoRepository getRepository() {
	return this.getInjector().getInstance(EquipamentoRepository.class);
    }

    public Equipamento getEquipamento() {
	return equipamentos;
    }

    public void setEquipamento(Equipamento contato) {
	this.equipamentos = contato;
    }

    public List<Equipamento> findAll() {
	return this.getRepository().findAll();
    }

    public List<Equipamento> findAllFilterForSelectioDialog(String filter, ClienteFornecedor cliente) {
	// filter must not be null. An empty filter or a null client falls back to findAllVinculados.
	// For example, ("", client) gives that client's linked equipment, and ("abc", null) gives all
	// active equipment, so the filter text has no effect without a client.
	if (filter.isEmpty() || cliente == null)
	    return this.findAllVinculados(cliente);
	return this.getRepository().findAllFilterForSelectioDialog(filter, cliente);
    }

    public List<Equipamento> findAll(Boolean ativos) {
	return this.getRepository().findAll(ativos);
    }

    public List<Equipamento> findAllVinculados(ClienteFornecedor clienteFornecedor) {
	// With a client, returns its linked equipment; with null, returns findAll(true).
	if (clienteFornecedor != null)
	    return this.getRepository().findAllVinculados(clienteFornecedor);

	return this.getRepository().findAll(true);
    }

    public Equipamento find(Long id) {
	return this.getRepository().find(id);
    }

    public void salvar() {
	this.getRepository().saveOrUpdate(this.equipamentos);
    }

    public void salvar(Equipamento contato) {
	this.getRepository().saveOrUpdate(contato);
    }

    public void remover() {
	this.getRepository().delete(this.equipamentos);
    }

    @Override
    public boolean isDirty() {
	// Does not go through isDirtyObject, so there is no check that a record is held or managed;
	// the repository answers directly.
	return this.getRepository().isDirty();
    }

    public List<Equipamento> findByCliente(ClienteFornecedor clienteFornecedor) {
	return this.getRepository().findByCliente(clienteFornecedor);
    }

}
