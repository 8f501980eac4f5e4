/*
 * Manages units of measure through UnidadeMedidaRepository, taken from the injector on each call,
 * around one held UnidadeMedida. salvar, remover, isDirty and both duplicate checks use that held
 * unit, so it has to be set first. The find methods work without it.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedidaRepository;

import java.util.List;

public class UnidadeMedidaService extends VelvonorService<UnidadeMedida> {

    protected UnidadeMedida unidadeMedida;

    @Override
    protected UnidadeMedidaRepository getRepository() {
	return getInjector().getInstance(UnidadeMedidaRepository.class);
    }

    public void salvar() {
	getRepository().saveOrUpdate(unidadeMedida);
    }

    public void remover() {
	getRepository().delete(unidadeMedida);
    }

    public List<UnidadeMedida> findAll() {
	return getRepository().findAll();
    }

    public List<UnidadeMedida> findAllDesativo() {
	return getRepository().findAllDesativo();
    }

    public List<UnidadeMedida> findAllBySigla(String sigla) {
    	return getRepository().findAllBySigla(sigla);
    }
    
    public List<UnidadeMedida> findAllByDescricao(String descricao) {
    	return getRepository().findAllByDescricao(descricao);
    }

    public UnidadeMedida findBySigla(String sigla) {
	return getRepository().findBySigla(sigla);
    }
    
    public UnidadeMedida find(Long id) {
	return getRepository().find(id);
    }
    
    public UnidadeMedida getUnidadeMedida() {
	return unidadeMedida;
    }

    public void setUnidadeMedida(UnidadeMedida unidadeMedida) {
	this.unidadeMedida = unidadeMedida;
    }

    /**
     * Reports a clash only when another stored unit has the same sigla. If the held unit has id 5
     * and the match has id 5, it is the same record and the result is false, while a match with id
     * 7 gives true. A held unit with no id treats any match as a clash.
     */
    public boolean isSiglaCadastrado() {
	UnidadeMedida unid = getRepository().isSiglaCadastrado(unidadeMedida.getSigla());
	if (unid == null)
	    return false;
	if (unidadeMedida.getId() != null && unidadeMedida.getId().equals(unid.getId()))
	    return false;

	return true;
    }

    /**
     * Same rule as isSiglaCadastrado, applied to the description instead of the sigla.
     */
    public boolean isDescricaoCadastrado() {
	UnidadeMedida unid = getRepository().isDescricaoCadastrado(unidadeMedida.getDescricao());
	if (unid == null)
	    return false;
	if (unidadeMedida.getId() != null && unidadeMedida.getId().equals(unid.getId()))
	    return false;

	return true;
    }

    @Override
    public boolean isDirty() {
	return isDirtyObject(unidadeMedida);
    }

}
