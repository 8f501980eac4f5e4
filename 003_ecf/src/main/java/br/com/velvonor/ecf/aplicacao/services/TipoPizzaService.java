/*
 * Holds one TipoPizza in a field and passes saving, deleting, lookups and duplicate checks to a
 * TipoPizzaRepository taken from the injector on each call. salvar, remover, both duplicate checks
 * and isDirty read the field, so setTipoPizza must come first. getTipoPadrao and the list queries
 * read straight from the repository.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TipoPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TipoPizzaRepository;

import java.util.List;

public class TipoPizzaService extends VelvonorService<TipoPizza> {

	protected TipoPizza tipoPizza;

	public void salvar() {
		getRepository().saveOrUpdate(tipoPizza);
	}

	public void remover() {
		getRepository().delete(tipoPizza);
	}

	public TipoPizza find(Long id) {
		return getRepository().find(id);
	}

	public List<TipoPizza> findAll() {
		return getRepository().findAll();
	}

	public List<TipoPizza> findAllDesativados() {
		return getRepository().findAllDesativados();
	}

	public List<TipoPizza> findByCodigo(Long codigo) {
		return getRepository().findByCodigo(codigo);
	}

	public Long retonaProximoCodigo() {
		Long ultimoCodigo = getRepository().retornaUltimoCodigo();
		// Returns the last code plus one, or 1 when the repository returns null. For example, 3
		// gives 4.
		return ultimoCodigo != null ? ultimoCodigo + 1 : 1;
	}

	public TipoPizza getTipoPadrao() {
		return getRepository().getTipoPadrao();
	}

	public boolean isDescricaoCadastrado() {
		// The description is trimmed before the lookup. A null description throws here.
		TipoPizza tipo = getRepository().isDescricaoCadastrado(tipoPizza.getDescricao().trim());
		if (tipo == null) {
			return false;
		}
		// A match with this record's own id is not a clash, so existing records can be saved
		// again. A record with a null id clashes with any match.
		if (tipoPizza.getId() != null && tipoPizza.getId().equals(tipo.getId())) {
			return false;
		}
		return true;
	}

	public boolean isCodigoCadastrado() {
		// Follows the same rule as the description check, applied to the code.
		TipoPizza tipo = getRepository().isCodigoCadastrado(tipoPizza.getCodigo());
		if (tipo == null) {
			return false;
		}
		if (tipoPizza.getId() != null && tipoPizza.getId().equals(tipo.getId())) {
			return false;
		}
		return true;
	}

	@Override
	protected TipoPizzaRepository getRepository() {
		return getInjector().getInstance(TipoPizzaRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(tipoPizza);
	}

	public TipoPizza getTipoPizza() {
		return tipoPizza;
	}

	public void setTipoPizza(TipoPizza tipoPizza) {
		this.tipoPizza = tipoPizza;
	}

}
