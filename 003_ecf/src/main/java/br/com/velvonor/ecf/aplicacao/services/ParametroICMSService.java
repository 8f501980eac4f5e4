/*
 * Finds the ICMS parameter for a state. It fetches a repository from InjectorHelper on each call,
 * and reports dirty state by passing the protected parametroICMS field to the inherited
 * isDirtyObject.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroICMS;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm.ParametroICMSRepository;

public class ParametroICMSService extends VelvonorService<ParametroICMS> {

	protected ParametroICMS parametroICMS;

	@Override
	protected ParametroICMSRepository getRepository() {
		return InjectorHelper.getInjector().getInstance(ParametroICMSRepository.class);
	}

	/**
	 * The state is passed through unchanged; what a missing match returns is up to the repository.
	 */
	public ParametroICMS findParametroByEstado(Estado estado){
		return getRepository().findParametroByEstado(estado);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(parametroICMS);
	}

}
