/*
 * Reads and stores ContratoSistema records through ContratoSistemaRepository. This includes
 * lookups by version, the latest version, the date of the last update and changelog migration
 * names.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.contrato.ContratoSistema;
import br.com.velvonor.ecf.dominio.modelo.contrato.ContratoSistemaRepository;

import java.util.Date;
import java.util.List;

public class ContratoSistemaService extends VelvonorService<ContratoSistema> {

	private ContratoSistema contratoSistema;

	/**
	 * The getter and setter named VersaoSistema read and write the contratoSistema field, which
	 * the no-argument salvar() persists.
	 */
	public ContratoSistema getVersaoSistema() {
		return contratoSistema;
	}

	public void setVersaoSistema(ContratoSistema contratoSistema) {
		this.contratoSistema = contratoSistema;
	}

	@Override
	protected ContratoSistemaRepository getRepository() {
		return getInjector().getInstance(ContratoSistemaRepository.class);
	}

	public void salvar(ContratoSistema contratoSistema) {
		getRepository().saveOrUpdate(contratoSistema);
	}

	public void salvar() {
		getRepository().saveOrUpdate(contratoSistema);
	}

	public List<ContratoSistema> findAll() {
		return getRepository().findAll();
	}

  public ContratoSistema findVersao(String versao) {
    return getRepository().findVersao(versao);
  }

  public ContratoSistema findUltimaVersao() {
    return getRepository().findUltimaVersao();
  }

	/**
	 * Always returns false, whatever the held contratoSistema contains. It does not call
	 * isDirtyObject as the other services do.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	public Date findDataUltimaUpdateLancada() {
		return getRepository().findDataUltimaUpdateLancada();
	}

	public List<String> findChangelogMigrations() {
		return getRepository().findChangelogMigrations();
	}

	/**
	 * param is handed to the repository unchanged, and the repository decides how it filters the
	 * changelog names.
	 */
	public List<String> findAllFiltersChangelogMigrations(String param) {
		return getRepository().findAllFiltersChangelogMigrations(param);
	}
}
