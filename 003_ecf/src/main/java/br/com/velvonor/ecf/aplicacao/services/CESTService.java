/*
 * Service for CEST tables: lookups by NCM and the table-version query go to a CESTRepository taken
 * from the injector, and saves store either the held cest or a table passed in.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cest.CEST;
import br.com.velvonor.ecf.dominio.modelo.cest.CESTRepository;

import java.util.List;

public class CESTService extends VelvonorService<CEST> {
	
	private CEST cest;
	
	public List<CEST> findAll() {
		return getRepository().findAll();
	}
	
	public List<CEST> findTabelaByNcmVigencia(String ncm) {
		return getRepository().findTabelaByNcmVigencia(ncm);
	}
	
	public String findUltimaVersaoTabela() {
		return getRepository().findVersaoTabela();
	}
	
	public void salvar() {
		getRepository().saveOrUpdate(cest);
	}
	
	/**
	 * Saves the given table and leaves the held cest unchanged.
	 */
	public void salvarTabela(CEST tabela) {
		getRepository().saveOrUpdate(tabela);
	}

	@Override
	protected CESTRepository getRepository() {
		return getInjector().getInstance(CESTRepository.class);
	}

	@Override
	public boolean isDirty() {
		// Always reports no unsaved changes, whatever the held cest contains.
		return false;
	}

	public CEST getCest() {
		return cest;
	}

	public void setCest(CEST cest) {
		this.cest = cest;
	}

}
