package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.seguradora.Seguradora;
import br.com.velvonor.ecf.dominio.modelo.seguradora.SeguradoraRepository;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Service que controla a classe Seguradora
 * 
 */
public class SeguradoraService extends VelvonorService<Seguradora> {

	protected Seguradora seguradora;

	/**
	 *Método que salva o seguradora no banco de dados
	 */
	public void salvar() {
		getRepository().saveOrUpdate(seguradora);
	}

	/**
	 *Método que salva o seguradora no banco de dados
	 */

	public void salvar(final Seguradora seguradora) {
		getRepository().saveOrUpdate(seguradora);
	}

	/**
	 *Método que remove o seguradora no banco de dados
	 */
	public void remover() {
		getRepository().delete(seguradora);
	}

	/**
	 *Método que puxa todas as seguradoras cadastradas
	 * 
	 * @return
	 */
	public List<Seguradora> findAll() {
		return getRepository().findAll();
	}

	/**
	 *Método que puxa a lista de seguradoras padrões
	 * 
	 * @return
	 */
	public List<Seguradora> findAllSeguradoraPadrao() {
		return getRepository().findAllSeguradoraPadrao();
	}

	public List<Seguradora> findAllDesativas() {
		return getRepository().findDesativadas();
	}

	/**
	 * Builds "name - cnpj" entries for autocomplete, in findAll order; it returns an empty array
	 * when nothing is registered.
	 */
	public String[] findAutoComplete() {

		final List<String> nomes = Lists.newArrayList();

		// Varre todas segs cadastradas
		for (final Seguradora seguradora : findAll()) {
			nomes.add(seguradora.getNome() + " - " + seguradora.getCnpj());
		}

		// Transforma em string
		return nomes.toArray(new String[nomes.size()]);
	}

	// Getters e setters

	public Seguradora getSeguradora(final String cnpj) {
		// Looks up by CNPJ in the repository, unlike the no-argument getter, which returns the
		// field.
		return getRepository().getSeguradora(cnpj);
	}

	public Seguradora getSeguradora() {
		return seguradora;
	}

	/**
	 * Sets the insurer that salvar(), remover() and isDirty act on.
	 */
	public void setSeguradora(Seguradora seguradora) {
		this.seguradora = seguradora;
	}

	@Override
	protected SeguradoraRepository getRepository() {
		return getInjector().getInstance(SeguradoraRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(seguradora);
	}

}
