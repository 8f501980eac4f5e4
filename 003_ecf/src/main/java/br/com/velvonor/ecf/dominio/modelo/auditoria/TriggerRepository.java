/*
 * Declares the trigger operations on top of BasicRepository, which Guice resolves to
 * TriggerRepositoryImpl: listing triggers, functions and tables, creating a trigger, and switching
 * one on or off.
 */
package br.com.velvonor.ecf.dominio.modelo.auditoria;

import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.TriggerRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(TriggerRepositoryImpl.class)
public interface TriggerRepository extends BasicRepository<Trigger> {

	public List<Trigger> findAllTriggers();

	public List<String> findAllFunctions();

	/**
	 * One method handles both directions: true enables the trigger and false disables it.
	 */
	public void enableDisableTrigger(Trigger trigger, boolean enable);

	public void createTrigger(Trigger trigger);

	public List<Pair<String, String>> findAllTables();
}
