/*
 * Persists and queries Cotacao records through CotacaoRepository. It keeps no field of its own:
 * salvar, remover and isDirty all work on getModel() from the parent service. findBy and
 * getLastCotacao pass their arguments straight to the repository.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.moeda.Cotacao;
import br.com.velvonor.ecf.dominio.modelo.moeda.CotacaoRepository;
import br.com.velvonor.ecf.dominio.modelo.moeda.Moeda;

import java.util.Date;
import java.util.List;

public class CotacaoService extends VelvonorService<Cotacao> {

	public CotacaoService() {
	}

	@Override
	protected CotacaoRepository getRepository() {
		return getInjector().getInstance(CotacaoRepository.class);
	}

	public void salvar() {
		getRepository().saveOrUpdate(getModel());
	}

	public void remover() {
		getRepository().delete(getModel());
	}

	public List<Cotacao> findAll() {
		return getRepository().findAll();
	}

	public Cotacao find(Long id) {
		return getRepository().find(id);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(getModel());
	}

	/**
	 * Both the date and the moeda go to the repository as given, and the matching rule lives in
	 * its query.
	 */
	public Cotacao findBy(Date dataCotacao, Moeda moeda) {
		return getRepository().findBy(dataCotacao, moeda);
	}

	public Cotacao getLastCotacao(Moeda moeda) {
		return getRepository().getLastCotacao(moeda);
	}
}
