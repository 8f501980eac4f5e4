/*
 * Exposes createTrigger and enableDisableTrigger from AuditoriaRepositoryImplAbstract. Each is
 * overridden only to run the superclass call under the project's @Transactional annotation.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.auditoria.Trigger;
import br.com.velvonor.ecf.dominio.modelo.auditoria.TriggerRepository;

import java.util.List;

public class TriggerRepositoryImpl extends AuditoriaRepositoryImplAbstract
		implements TriggerRepository {

	@Override
	public void saveOrUpdate(Trigger modelo) {

	}

	@Override
	public void delete(Trigger modelo) {
	}

	@Override
	public Trigger find(Long id) {
		return null;
	}

	@Override
	public List<Trigger> findAll() {
		return null;
	}
	
	@Override
	@Transactional
	public void createTrigger(final Trigger trigger) {
		super.createTrigger(trigger);
	}
	
	@Override
	@Transactional
	public void enableDisableTrigger(final Trigger trigger, boolean enable) {
		// enable is passed through unchanged; the superclass decides what true and false do.
		super.enableDisableTrigger(trigger, enable);
	}

}
