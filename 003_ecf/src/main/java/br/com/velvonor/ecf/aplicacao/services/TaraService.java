/*
 * Keeps one Tara in a field and passes saving, deleting, listing and the next-code lookup to a
 * TaraRepository obtained from the injector on each call. saveOrUpdate, remove and isDirty act on
 * the field, so setTara must run first.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.Tara.Tara;
import br.com.velvonor.ecf.dominio.modelo.Tara.TaraRepository;

import java.util.List;

public class TaraService extends VelvonorService<Tara> {

	protected Tara tara;

	public void saveOrUpdate() {
		getRepository().saveOrUpdate(tara);
	}

	public void remove() {
		getRepository().delete(tara);
	}

	@Override
	protected TaraRepository getRepository() {
		return getInjector().getInstance(TaraRepository.class);
	}

	public Long retonaProximoCodigo() {
		Long ultimoCodigo = getRepository().retornaUltimoCodigo();
		// Returns the last code plus one, or 1 when there is no last code yet. For example, 41
		// gives 42.
		return ultimoCodigo != null ? ultimoCodigo + 1 : 1;
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(tara);
	}

	public List<Tara> findAll() {
		return getRepository().findAll();
	}

	public List<Tara> findAllFilter(String filter) {
		return getRepository().findAllFilter(filter);
	}
	
	public List<Tara> findAllDesativadas() {
		return getRepository().findAllDesativadas();
	}
	
	public Tara getTara() {
		return tara;
	}

	public void setTara(Tara tara) {
		this.tara = tara;
	}

}
