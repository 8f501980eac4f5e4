/*
 * Service for HistoricoConexaoCaixa records that passes calls to a repository from the injector.
 * salvar(), remover and isDirty act on the held historico, while salvar(HistoricoConexaoCaixa)
 * saves its argument. findHistoricoCaixaUsuario finds the entry for one Usuario and one Caixa.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.caixa.HistoricoConexaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.caixa.HistoricoConexaoCaixaRepository;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import java.util.List;

public class HistoricoConexaoCaixaService extends VelvonorService<HistoricoConexaoCaixa> {

    /**
     * Record for the no-argument salvar, remover and isDirty; it has no setter here, so those
     * calls act on null until the field is set.
     */
    private HistoricoConexaoCaixa historico;

    @Override
    protected HistoricoConexaoCaixaRepository getRepository() {
	return getInjector().getInstance(HistoricoConexaoCaixaRepository.class);
    }

    public void salvar() {
	this.getRepository().saveOrUpdate(this.historico);
    }

    public void salvar(HistoricoConexaoCaixa historico) {
	this.getRepository().saveOrUpdate(historico);
    }

    public void remover() {
	this.getRepository().delete(this.historico);
    }

    public List<HistoricoConexaoCaixa> findAll() {
	return this.getRepository().findAll();
    }

    public HistoricoConexaoCaixa find(Long id) {
	return this.getRepository().find(id);
    }

    public HistoricoConexaoCaixa findHistoricoCaixaUsuario(Usuario usuario, Caixa caixa) {
	// Takes the Usuario first and the Caixa second and passes them to the repository in that
	// order.
	return this.getRepository().findHistoricoCaixaUsuario(usuario, caixa);
    }

    @Override
    public boolean isDirty() {
	return isDirtyObject(historico);
    }

}
