/*
 * Keeps the current card machine in a field and hands persistence and queries to a
 * MaquinaCartaoRepository, which is fetched from the injector on each call. The no-argument
 * saveOrUpdate, desativar, delete and isDirty all act on that field, so setMaquina must be called
 * first. The overloaded saveOrUpdate and the finders act only on their arguments.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartaoRepository;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked"})
public class MaquinaCartaoService extends VelvonorService<MaquinaCartao> {


	protected MaquinaCartao maquina;
	
	@Override
	protected MaquinaCartaoRepository getRepository() {
		// The repository is looked up again on every call; whether the same instance comes back is
		// up to the injector.
		return getInjector().getInstance(MaquinaCartaoRepository.class);
	}
	
	public void saveOrUpdate() {
		getRepository().saveOrUpdate(maquina);
	}
	
	public void desativar() {
		// Deactivation keeps the record: it clears the flag and saves the machine instead of
		// deleting it.
		this.maquina.setAtivo(false);
		getRepository().saveOrUpdate(this.maquina);
	}
	
	public void saveOrUpdate(MaquinaCartao bandeira) {
		getRepository().saveOrUpdate(bandeira);
	}
	
	public void delete() {
		getRepository().delete(this.maquina);
	}
	
	public MaquinaCartao find(Long id) {
		return getRepository().find(id);
	}
	
	public List<MaquinaCartao> findAll() {
		return getRepository().findAll();
	}

	public List<MaquinaCartao> findDesativadas() {
		return getRepository().findDesativadas();
	}
	
	public Map<MaquinaCartao, BigDecimal> findGerarContaAutomatica(MaquinaCartao maquina) {
		return getRepository().findGerarContaAutomatica(maquina);
	}
	
	public MaquinaCartao getMaquina() {
		return maquina;
	}
	
	public void setMaquina(MaquinaCartao maquina) {
		this.maquina = maquina;
	}
	
	// Builds a fresh map from all machines, keyed by description. Machines that share a
	// description overwrite each other, so the last one listed wins.
	public Map<String, MaquinaCartao> getMapMaquinaCartao() {
		Map<String, MaquinaCartao> codigoDescricao = new HashMap<String, MaquinaCartao>();
		List<MaquinaCartao> maquinas = findAll();
		// This loop variable hides the field of the same name, so the current machine is left
		// untouched.
		for(MaquinaCartao maquina : maquinas) {
			codigoDescricao.put(maquina.getDescricao(), maquina);
		}
		return codigoDescricao;
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(maquina);
	}

	public String[] getMaquinaAutoComplete() {
		return getRepository().getMaquinaAutoComplete();
	}
	

}
