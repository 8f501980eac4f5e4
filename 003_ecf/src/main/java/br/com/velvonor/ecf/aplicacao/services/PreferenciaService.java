/*
 * Reads and saves the company preference record. A held Preferencia backs the no-argument save,
 * delete and isDirty. The overloads that take a Preferencia act only on their argument and leave
 * the field untouched.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.preferencia.PreferenciaRepository;

import java.util.List;

public class PreferenciaService extends VelvonorService<Preferencia> {

	private Preferencia preferencia;

	protected PreferenciaRepository getRepository() {
		return getInjector().getInstance(PreferenciaRepository.class);
	}

	public Preferencia getPreferencia() {
		return preferencia;
	}

	public boolean isDirty() {
		return isDirtyObject(preferencia);
	}

	public void setPreferencia(Preferencia preferencia) {
		this.preferencia = preferencia;
	}

	public List<Preferencia> findAll() {
		return getRepository().findAll();
	}

	public void salvarPreferencia() {
		getRepository().saveOrUpdate(preferencia);
	}
	
	public void salvarPreferencia(Preferencia pref) {
		getRepository().saveOrUpdate(pref);
	}	
	
	/**
	 * Unlike both salvarPreferencia overloads, this goes to the repository's saveOrUpdateIsolated,
	 * and the held field is neither used nor changed.
	 */
	public void salvarPreferenciaIsolada(Preferencia pref) {
		getRepository().saveOrUpdateIsolated(pref);
	}

	public void delete() {
		getRepository().delete(preferencia);
	}
	
	public Preferencia findPreferencia(Empresa emp) {
		return getRepository().findPreferencia(emp);
	}
	
	/**
	 * Performs the same lookup as findPreferencia, but the company is read from
	 * EmpresaHelper.getEmpresaLogada at call time. The result therefore follows whichever company
	 * is logged in when it runs.
	 */
	public Preferencia find() {
		return getRepository().findPreferencia(EmpresaHelper.getEmpresaLogada());
	}

	
}
