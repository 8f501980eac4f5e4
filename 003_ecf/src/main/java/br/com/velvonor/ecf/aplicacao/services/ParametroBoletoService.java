/*
 * Gives screens access to the boleto parameter repository. The no-argument saveOrUpdate and delete
 * act on the object stored through setParametroBoleto, so the setter must run first. The other
 * methods hand their arguments straight to the repository.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.parametroBoleto.ParametroBoleto;
import br.com.velvonor.ecf.dominio.modelo.parametroBoleto.ParametroBoletoRepository;

import java.util.List;

public class ParametroBoletoService extends VelvonorService<ParametroBoleto>{

	/**
	 * Working object shared by saveOrUpdate(), delete() and isDirty(). It stays null until
	 * setParametroBoleto is called.
	 */
	private ParametroBoleto parametroBoleto;

	@Override
	protected ParametroBoletoRepository getRepository() {
		// The repository is taken from the injector on every call rather than kept in a field.
		return getInjector().getInstance(ParametroBoletoRepository.class);
	}

	public void saveOrUpdate() {
		getRepository().saveOrUpdate(parametroBoleto);
	}

	public void saveOrUpdate(ParametroBoleto parametro) {
		getRepository().saveOrUpdate(parametro);
	}

	public void delete(){
		getRepository().delete(parametroBoleto);
	}

	public ParametroBoleto find(Long id) {
		return getRepository().find(id);
	}

	public List<ParametroBoleto> findAll(){
		return getRepository().findAll();
	}

	/**
	 * No company is passed here; the repository works out which company is logged in.
	 */
	public ParametroBoleto findEmpresaLogada(){
		return getRepository().findEmpresaLogada();
	}

	public ParametroBoleto getParametroBoleto() {
		return parametroBoleto;
	}

	public void setParametroBoleto(ParametroBoleto parametroBoleto) {
		this.parametroBoleto = parametroBoleto;
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(parametroBoleto);
	}

}
