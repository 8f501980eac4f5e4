/*
 * Holds one VagaoTrem that salvar, remover and isDirty act on, and passes them and findAll to
 * VagaoTremRepository, taken from the injector on each call. Set the wagon with setVagaoTrem
 * before saving or removing.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.VagaoTrem;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.VagaoTremRepository;

import java.util.List;

public class VagaoTremService extends VelvonorService<VagaoTrem> {

	private VagaoTrem vagaoTrem;

	@Override
	protected VagaoTremRepository getRepository() {
		return getInjector().getInstance(VagaoTremRepository.class);
	}

	public VagaoTrem getVagaoTrem() {
		return vagaoTrem;
	}

	public void setVagaoTrem(VagaoTrem campoAdicional) {
		this.vagaoTrem = campoAdicional;
	}

	public List<VagaoTrem> findAll() {
		return getRepository().findAll();
	}

	public void salvar() {
		getRepository().saveOrUpdate(vagaoTrem);
	}

	public void remover() {
		getRepository().delete(vagaoTrem);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(vagaoTrem);
	}

}
