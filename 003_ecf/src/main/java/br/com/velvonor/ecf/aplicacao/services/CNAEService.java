/*
 * Reads CNAE records through a repository fetched from the injector and lists the CNAEs that a
 * company has not yet added.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cnae.CNAE;
import br.com.velvonor.ecf.dominio.modelo.cnae.CNAERepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresa;

import java.util.List;

public class CNAEService extends VelvonorService<CNAE> {
	
	public List<CNAE> findAll() {
		return getRepository().findAll();
	}

	/**
	 * Removes the company's CNAEs from the full list by equals; when parametrosEmpresa is null,
	 * the whole list is returned.
	 */
	public List<CNAE> findAllNaoAdicionado(ParametrosEmpresa parametrosEmpresa) {
		List<CNAE> todos = findAll();

		if (parametrosEmpresa != null)
			todos.removeAll(parametrosEmpresa.getCnaes());

		return todos;
	}

	@Override
	protected CNAERepository getRepository() {
		return getInjector().getInstance(CNAERepository.class);
	}

	@Override
	public boolean isDirty() {
		return false;
	}

}
