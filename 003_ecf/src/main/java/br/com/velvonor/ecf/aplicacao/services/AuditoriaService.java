/*
 * Reads audit records and database metadata through the audit repository: tables, their fields,
 * triggers and filtered audit entries. A held Auditoria can be saved or deleted, and saveOrUpdate
 * and delete read it through getAuditoria. isDirty always returns false, so this service never
 * reports unsaved changes.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.dominio.modelo.auditoria.Auditoria;
import br.com.velvonor.ecf.dominio.modelo.auditoria.AuditoriaRepository;
import br.com.velvonor.ecf.dominio.modelo.auditoria.Trigger;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import java.util.Date;
import java.util.List;

public class AuditoriaService extends VelvonorService<Auditoria> {

	private Auditoria auditoria;
		
	@Override
	protected AuditoriaRepository getRepository() {
		return getInjector().getInstance(AuditoriaRepository.class);
	}

	public void saveOrUpdate(){		
		getRepository().saveOrUpdate(getAuditoria());
	}
	
	public void delete(){
		getRepository().delete(getAuditoria());
	}
	
	public Auditoria find(Long id){
		return getRepository().find(id);
	}
	
	public List<Auditoria> findAll(){
		return getRepository().findAll();
	}

	public List<String> findAllFields(String tabela, String schema) {
		return getRepository().findAllFields(tabela, schema);
	}

	/**
	 * Each table comes back as a Pair of two strings, built by the repository.
	 */
	public List<Pair<String, String>> findAllTables() {
		return getRepository().findAllTables();
	}

	public List<Auditoria> findAllFiltros(Trigger trigger, String campo, Usuario usuario, String valor, Long alteracaoId, Long registroId, Date dataInicial, Date dataFinal) {
		// Domain objects are flattened before the query: the trigger becomes its table name and
		// the user becomes its id as a string, while a null trigger or user is passed as null. A
		// non-null user with a null id throws a NullPointerException here.
		return getRepository().findAllFiltros(trigger != null ? trigger.getTable() : null, campo, usuario != null ? usuario.getId().toString() : null, valor, alteracaoId, registroId, dataInicial, dataFinal);
	}
	
	public List<Auditoria> findAllTabelaId(String tabela, Long registroId) {
		return getRepository().findAllTabelaId(tabela, registroId);
	}

	public List<Trigger> findAllTriggers() {
		return getRepository().findAllTriggers();
	}

	public List<Trigger> findAllTriggersBanco() {
		return getRepository().findAllTriggersBanco();
	}

	public Auditoria getAuditoria() {
		return auditoria;
	}

	public void setAuditoria(Auditoria auditoria) {
		this.auditoria = auditoria;
	}

	@Override
	public boolean isDirty() {		
		return false;
	}

}
