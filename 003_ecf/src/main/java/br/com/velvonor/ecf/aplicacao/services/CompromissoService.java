/*
 * Forwards agenda commitment lookups and saves to a CompromissoRepository, which is obtained from
 * the inherited getInjector() on each call. It keeps one current Compromisso, set through
 * setCompromisso, that the no-argument saveOrUpdate, delete and isDirty use.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.agenda.Compromisso;
import br.com.velvonor.ecf.dominio.modelo.agenda.CompromissoRepository;

import java.util.Date;
import java.util.List;

public class CompromissoService extends VelvonorService<Compromisso>{

	/**
	 * No constructor sets this field, so it stays null until setCompromisso is called; the
	 * no-argument saveOrUpdate, delete and isDirty pass it to the repository as is.
	 */
	private Compromisso compromisso;

	public CompromissoService() {

			super();
	}

	public Compromisso find(Long id) {
		return getRepository().find(id);
	}

	public List<Compromisso> findAll() {
		return getRepository().findAll();
	}

	public List<Compromisso> filtro(String key, String filtro){
		return getRepository().filtro(key, filtro);
	}

	public List<Compromisso> findAllPeriodo(Date dtInicial, Date dtFinal) {
		return getRepository().findAllPeriodo(dtInicial, dtFinal);
	}

	public List<Compromisso> findCompromissoHoje(){
		return getRepository().findCompromissoHoje();
	}

	public List<Compromisso> verificaCompromissoAgora(){
		return getRepository().verificaCompromissoAgora();
	}

	@Override
	protected CompromissoRepository getRepository() {
		return getInjector().getInstance(CompromissoRepository.class);
	}

	public long getProximoCodigo(){
		return getRepository().getProximoCodigo();
	}

	public void saveOrUpdate(){
		// Routes through the one-argument overload, so both save paths reach the repository by the
		// same call.
		saveOrUpdate(compromisso);
	}

	public void saveOrUpdate(Compromisso compromisso){
		getRepository().saveOrUpdate(compromisso);
	}

	public void setCompromisso(Compromisso compromisso) {
		this.compromisso = compromisso;
	}

	public Compromisso getCompromisso() {
		return compromisso;
	}

	public void delete(){
		getRepository().delete(compromisso);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(compromisso);
	}
}
