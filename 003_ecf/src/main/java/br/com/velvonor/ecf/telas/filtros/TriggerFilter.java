/*
 * Keeps a Trigger whose table, schema or name matches searchString in full as a regular
 * expression, or whose enabled state matches a typed word.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.auditoria.Trigger;

import org.eclipse.jface.viewers.Viewer;

public class TriggerFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(verificarNull())
			return true; 
		
		Trigger trigger = (Trigger) element;
		// Table and schema are trimmed but not lowercased. When searchString matches the word
		// "sim", enabled triggers pass; when it matches "nao", disabled ones do.
		if(trigger.getTable() != null && trigger.getTable().trim().matches(this.searchString))
			return true; 
		else if(trigger.getSchema() != null && trigger.getSchema().trim().matches(this.searchString))
			return true; 
		else if(trigger.getTriggerName() != null && trigger.getTriggerName().matches(this.searchString))
			return true;
		else if("sim".matches(this.searchString) && trigger.isEnable())
			return true; 
		else if("nao".matches(this.searchString) && !trigger.isEnable())
			return true; 
		
		return false;
	}

}
