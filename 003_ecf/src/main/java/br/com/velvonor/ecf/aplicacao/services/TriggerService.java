/*
 * Lists database triggers, functions and tables, and switches triggers on or off through
 * TriggerRepository, taken from the injector on each call. It keeps no record of its own, so
 * isDirty always reports false.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.dominio.modelo.auditoria.Trigger;
import br.com.velvonor.ecf.dominio.modelo.auditoria.TriggerRepository;

import java.util.List;

public class TriggerService extends VelvonorService<Trigger>{

	@Override
	protected TriggerRepository getRepository() {
		return getInjector().getInstance(TriggerRepository.class);
	}
	
	public List<Trigger> findAllTriggers(){
		return getRepository().findAllTriggers();
	}
	
	public List<String> findAllFunctions(){
		return getRepository().findAllFunctions();
	}
	
	public List<Pair<String, String>> findAllTables(){
		return getRepository().findAllTables();
	}
	
	/**
	 * A trigger with no name is created, and one with a name but no function is skipped silently.
	 * Only a named trigger with a function is enabled. Disabling applies none of these checks.
	 */
	public void setEnableTrigger(Trigger trigger) {
		if (trigger.getTriggerName() == null || trigger.getTriggerName().isEmpty()) {
			createTrigger(trigger);
		} else if(trigger.getFunction() == null || trigger.getFunction().isEmpty()){
			return;
		} else {
			enableTrigger(trigger);
		}
	}

	private void enableTrigger(Trigger trigger) {
		getRepository().enableDisableTrigger(trigger, true);
	}
	
	private void disableTrigger(Trigger trigger) {
		getRepository().enableDisableTrigger(trigger, false);
	}
	
	private void createTrigger(Trigger trigger) {
		getRepository().createTrigger(trigger);
	}
	
	public void setDisableTrigger(Trigger trigger) {
		disableTrigger(trigger);
	}
	
	@Override
	public boolean isDirty() {
		return false;
	}

}
