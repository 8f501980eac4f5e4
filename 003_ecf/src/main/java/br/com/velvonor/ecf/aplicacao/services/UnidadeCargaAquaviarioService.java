/*
 * Holds one UnidadeCargaAquaviario, in the field named manifesto, which salvar, remover and
 * isDirty act on. It passes these calls and findAll to a repository taken from the injector on
 * each call. The record must be set through setUnidadeCargaAquaviario before salvar or remover.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeCargaAquaviario;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeCargaAquaviarioRepository;

import java.util.List;

public class UnidadeCargaAquaviarioService extends VelvonorService<UnidadeCargaAquaviario> {

	private UnidadeCargaAquaviario manifesto;

	@Override
	protected UnidadeCargaAquaviarioRepository getRepository() {
		return getInjector().getInstance(UnidadeCargaAquaviarioRepository.class);
	}

	public UnidadeCargaAquaviario getUnidadeCargaAquaviario() {
		return manifesto;
	}

	public void setUnidadeCargaAquaviario(UnidadeCargaAquaviario campoAdicional) {
		this.manifesto = campoAdicional;
	}

	public List<UnidadeCargaAquaviario> findAll() {
		return getRepository().findAll();
	}

	public void salvar() {
		getRepository().saveOrUpdate(manifesto);
	}

	public void remover() {
		getRepository().delete(manifesto);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(manifesto);
	}

}
