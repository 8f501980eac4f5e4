/*
 * Handles currency records without a field of its own: salvar, remover, isDirty and
 * isDescricaoCadastrada all act on getModel(), which is inherited from VelvonorService. Queries go
 * to a MoedaRepository taken from the injector. getMapMoeda turns the active rows into a
 * label-to-id map.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.moeda.Moeda;
import br.com.velvonor.ecf.dominio.modelo.moeda.MoedaRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoedaService extends VelvonorService<Moeda> {

	@Override
	protected MoedaRepository getRepository() {
		return getInjector().getInstance(MoedaRepository.class);
	}

	/**
	 * Delegates to the overload so that both save paths share the same repository call.
	 */
	public void salvar() {
		salvar(getModel());
	}
	
	public void salvar(Moeda moeda) {
		getRepository().saveOrUpdate(moeda);
	}

	public void remover() {
		getRepository().delete(getModel());
	}

	public List<Moeda> findAll() {
		return getRepository().findAll();
	}

	public List<Moeda> findAllOptimized(boolean ativo) {
		return getRepository().findAllOptimized(ativo);
	}

	public List<Moeda> findAll(Empresa empresa) {
		return getRepository().findAll(empresa);
	}

	public List<Moeda> findAllDesativo() {
		return getRepository().findAllDesativadas();
	}

	public List<Moeda> findAllFilter(String filter) {
		return getRepository().findAllFilter(filter);
	}

	public Moeda find(Long id) {
		return getRepository().find(id);
	}

	public List<Moeda> findByCodigo(Long codigo) {
		return getRepository().findByCodigo(codigo);
	}

	/**
	 * Returns the repository's currency autocomplete values.
	 */
	public String[] getMarcaAutoComplete() {
		return getRepository().getMoedaAutoComplete();
	}

	

	@Override
	public boolean isDirty() {
		return isDirtyObject(getModel());
	}

	/**
	 * Returns true only when a different record already has the trimmed description. A match
	 * carrying the current model's id is the record itself and is not a conflict. A null
	 * description throws NullPointerException.
	 */
	public boolean isDescricaoCadastrada() {
		Moeda m = getRepository().isDescricaoCadastrado(getModel().getDescricao().trim());
		if (m == null)
			return false;
		if (getModel().getId() != null && getModel().getId().equals(m.getId()))
			return false;

		return true;
	}

	/**
	 * Casts each active row to Object[]. Index 0 is parsed as the Long value, and the key is index
	 * 2 plus " - " plus index 1, so row {5, "Y", 2} maps "2 - Y" to 5. When keys repeat, the last
	 * row is kept.
	 */
	public Map<String, Long> getMapMoeda() {
		Map<String, Long> descricao = new HashMap<String, Long>();
		for (Object dep : findAllOptimized(true)) {
			Object[] obj = (Object[]) dep;
			descricao.put(obj[2].toString() + " - " + obj[1].toString(), Long.parseLong(obj[0].toString()));
		}
		return descricao;
	}

}
