package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizzaRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TipoSaborEnum;

import java.util.List;

/**
 * Controle de Acesso ao SaborPizzaService
 * 
 */
public class SaborPizzaService extends VelvonorService<SaborPizza> {

	/**
	 * Current flavor used by salvar, remover, isDirty and the duplicate checks; it must be set
	 * before they are called.
	 */
	protected SaborPizza saborPizza;

	/**
	 * Método que salva o saborPizza no banco de dados
	 */
	public void salvar() {
		getRepository().saveOrUpdate(saborPizza);
	}

	/**
	 * Método que remove o saborPizza no banco de dados
	 */
	public void remover() {
		getRepository().delete(saborPizza);
	}

	/**
	 * Método que puxa o saborPizza pelo seu ID
	 * 
	 * @param id
	 * @return
	 */
	public SaborPizza find(final Long id) {
		return getRepository().find(id);
	}
	
	/**
	 * Método que puxa o saborPizza pelo seu codigo
	 * 
	 * @param codigo
	 * @return
	 */
	public List<SaborPizza> findByCodigo(final Long codigo) {
		return getRepository().findByCodigo(codigo);
	}

	/**
	 * Método que puxa todos os saborPizza cadastrados
	 * 
	 * @return
	 */
	public List<SaborPizza> findAll() {
		return getRepository().findAll();
	}
	
	/**
	 * Método que puxa todos os saborPizza desativados
	 * 
	 * @return
	 */
	public List<SaborPizza> findAllDesativados() {
		return getRepository().findAllDesativados();
	}

	/**
	 * Devolve o próximo codigo a ser registrado
	 * 
	 * @return Long
	 */
	public Long retonaProximoCodigo() {

		Long ultimoCodigo = getRepository().retornaUltimoCodigo();

		// The first code is 1 when none exist; otherwise it is last + 1, so a last code of 41
		// gives 42.
		return ultimoCodigo != null ? ultimoCodigo + 1 : 1;
	}

	/**
	 * Returns true only when another flavor already uses the trimmed description; a match with the
	 * same id is the record itself. Throws if the description is null.
	 */
	public boolean isDescricaoCadastrado() {

		final SaborPizza sabor = getRepository().isDescricaoCadastrado(saborPizza.getDescricao().trim());

		if (sabor == null) {
			return false;
		}

		if (saborPizza.getId() != null && saborPizza.getId().equals(sabor.getId())) {
			return false;
		}

		return true;
	}

	/**
	 * Same rule as isDescricaoCadastrado, applied to the code: a match with the same id is not a
	 * duplicate.
	 */
	public boolean isCodigoCadastrado() {

		final SaborPizza sabor = getRepository().isCodigoCadastrado(saborPizza.getCodigo());

		if (sabor == null) {
			return false;
		}

		if (saborPizza.getId() != null && saborPizza.getId().equals(sabor.getId())) {
			return false;
		}

		return true;
	}
	
	/**
	 * Devolve uma lista dos sabores em ordem alfabetica
	 * 
	 * @return
	 */
	public List<SaborPizza> findAllByOrdemAlfabetica() {
		return getRepository().findAllByOrdemAlfabetica();
	}
	
	/**
	 * Devolve uma lista de acordo com o tipo passado
	 * 
	 * @param tipo
	 * @return
	 */
	public List<SaborPizza> findAllByTipo(final TipoSaborEnum tipo) {
		return getRepository().findAllByTipo(tipo);
	}

	@Override
	protected SaborPizzaRepository getRepository() {
		return getInjector().getInstance(SaborPizzaRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(saborPizza);
	}

	// Getters and Setters

	public SaborPizza getSaborPizza() {
		return saborPizza;
	}

	public void setSaborPizza(SaborPizza saborPizza) {
		this.saborPizza = saborPizza;
	}

}
