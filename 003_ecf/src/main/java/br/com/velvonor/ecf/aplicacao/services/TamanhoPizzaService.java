/*
 * Holds one TamanhoPizza in a field and passes saving, deleting, lookups and duplicate checks to a
 * TamanhoPizzaRepository that is taken from the injector on each call. salvar, remover, both
 * duplicate checks and isDirty read the field, so setTamanhoPizza must come first.
 * retonaProximoCodigo derives the next code from the repository's last code.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TamanhoPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TamanhoPizzaRepository;

import java.util.List;

public class TamanhoPizzaService extends VelvonorService<TamanhoPizza> {

	protected TamanhoPizza tamanhoPizza;

	public void salvar() {
		getRepository().saveOrUpdate(tamanhoPizza);
	}

	public void remover() {
		getRepository().delete(tamanhoPizza);
	}

	public TamanhoPizza find(Long id) {
		return getRepository().find(id);
	}

	public List<TamanhoPizza> findAll() {
		return getRepository().findAll();
	}

	public List<TamanhoPizza> findAllDesativados() {
		return getRepository().findAllDesativados();
	}

	public List<TamanhoPizza> findByCodigo(Long codigo) {
		return getRepository().findByCodigo(codigo);
	}

	public Long retonaProximoCodigo() {
		Long ultimoCodigo = getRepository().retornaUltimoCodigo();
		// The next code is the last code plus one, or 1 when the repository returns null. For
		// example, a last code of 7 gives 8.
		return ultimoCodigo != null ? ultimoCodigo + 1 : 1;
	}

	public boolean isDescricaoCadastrado() {
		// The description is trimmed before the lookup, so spaces around the field's text do not
		// affect it. A null description throws here.
		TamanhoPizza tamanho = getRepository().isDescricaoCadastrado(tamanhoPizza.getDescricao().trim());
		if (tamanho == null) {
			return false;
		}
		// A match carrying this record's own id is not a clash, which lets an existing record be
		// saved again. A record with a null id clashes with any match.
		if (tamanhoPizza.getId() != null && tamanhoPizza.getId().equals(tamanho.getId())) {
			return false;
		}
		return true;
	}

	public boolean isCodigoCadastrado() {
		// Follows the same rule as the description check, applied to the code.
		TamanhoPizza tamanho = getRepository().isCodigoCadastrado(tamanhoPizza.getCodigo());
		if (tamanho == null) {
			return false;
		}
		if (tamanhoPizza.getId() != null && tamanhoPizza.getId().equals(tamanho.getId())) {
			return false;
		}
		return true;
	}

	public List<TamanhoPizza> findAllOrderValor() {
		return getRepository().findAllOrderValor();
	}

	@Override
	protected TamanhoPizzaRepository getRepository() {
		return getInjector().getInstance(TamanhoPizzaRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(tamanhoPizza);
	}

	public TamanhoPizza getTamanhoPizza() {
		return tamanhoPizza;
	}

	public void setTamanhoPizza(TamanhoPizza tamanhoPizza) {
		this.tamanhoPizza = tamanhoPizza;
	}
}
