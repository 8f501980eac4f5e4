/*
 * Service for VersaoSistema records that keeps a settable current version for salvar() and passes
 * each query to a VersaoSistemaRepository fetched from the injector. It also reads migration
 * changelog entries and the date of the last update applied. isDirty always returns false.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.versao.VersaoSistema;
import br.com.velvonor.ecf.dominio.modelo.versao.VersaoSistemaRepository;

import java.util.Date;
import java.util.List;

@SuppressWarnings("serial")
public class VersaoSistemaService extends VelvonorService<VersaoSistema> {

	private VersaoSistema versaoSistema;
	
	public VersaoSistema getVersaoSistema() {
		return versaoSistema;
	}

	public void setVersaoSistema(VersaoSistema versaoSistema) {
		this.versaoSistema = versaoSistema;
	}

	@Override
	protected VersaoSistemaRepository getRepository() {
		return getInjector().getInstance(VersaoSistemaRepository.class);
	}
	
	public void salvar(VersaoSistema versaoSistema) {
		getRepository().saveOrUpdate(versaoSistema);
	}
	
	/**
	 * Saves the held version; the overload saves the one passed in and leaves the field unchanged.
	 */
	public void salvar() {
		getRepository().saveOrUpdate(versaoSistema);
	}
	
	public List<VersaoSistema> findAll() {
		return getRepository().findAll();
	}
	public VersaoSistema findVersao(String versao) {
		return getRepository().findVersao(versao);
	}
	
	/**
	 * The repository decides which record counts as the latest version.
	 */
	public VersaoSistema findUltimaVersao() {
		return getRepository().findUltimaVersao();
	}
	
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
	 * Narrows the changelog migration names using the filter text passed to the repository.
	 */
	public List<String> findAllFiltersChangelogMigrations(String filter) {
		return getRepository().findAllFiltersChangelogMigrations(filter);
	}
}
