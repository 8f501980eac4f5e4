/*
 * Handles registration parameters per company through its repository. salvar and delete act on the
 * object stored with setParametroCadastro, so that object must be set before either is called.
 * find, findAll and findParametroCadastroEmpresa only read, returning whatever the repository
 * gives.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastroRepository;

import java.util.List;

public class ParametroCadastroService extends VelvonorService<ParametroCadastro>{

	/**
	 * Held object written by salvar() and removed by delete(), and the same one isDirty() checks;
	 * null until the setter runs.
	 */
	private ParametroCadastro parametroCadastro;

	public ParametroCadastroService() {
		super();
	}

	public List<ParametroCadastro> findAll(){
		return getRepository().findAll();
	}

	public void salvar(){
		getRepository().saveOrUpdate(parametroCadastro);
	}

	public void delete(){
		getRepository().delete(parametroCadastro);
	}

	public ParametroCadastro find(Long id) {
		return getRepository().find(id);
	}

	public ParametroCadastro getParametroCadastro() {
		return parametroCadastro;
	}

	public void setParametroCadastro(ParametroCadastro parametroCadastro) {
		this.parametroCadastro = parametroCadastro;
	}

	public ParametroCadastro findParametroCadastroEmpresa(Empresa emp){
		return getRepository().findParametroCadastroEmpresa(emp);
	}

	@Override
	protected ParametroCadastroRepository getRepository() {
		// Uses the static InjectorHelper rather than the inherited getInjector(), and looks the
		// repository up again on each call.
		return InjectorHelper.getInjector().getInstance(ParametroCadastroRepository.class);
	}

	@Override
	public boolean isDirty() {
		// Unsaved-change tracking covers only the held parametroCadastro, not objects passed in or
		// returned by the finders.
		return isDirtyObject(parametroCadastro);
	}

}
