/*
 * Holds one ValePedagio that salvar, remover and isDirty act on, and forwards them and findAll to
 * ValePedagioRepository, taken from the injector on each call. The voucher must be set with
 * setValePedagio before salvar or remover, which pass the field as it stands.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.ValePedagio;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.ValePedagioRepository;

import java.util.List;

public class ValePedagioService extends VelvonorService<ValePedagio> {

	private ValePedagio valePedagio;

	@Override
	protected ValePedagioRepository getRepository() {
		return getInjector().getInstance(ValePedagioRepository.class);
	}

	public ValePedagio getValePedagio() {
		return valePedagio;
	}

	public void setValePedagio(ValePedagio campoAdicional) {
		this.valePedagio = campoAdicional;
	}

	public List<ValePedagio> findAll() {
		return getRepository().findAll();
	}

	public void salvar() {
		getRepository().saveOrUpdate(valePedagio);
	}

	public void remover() {
		getRepository().delete(valePedagio);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(valePedagio);
	}

}
