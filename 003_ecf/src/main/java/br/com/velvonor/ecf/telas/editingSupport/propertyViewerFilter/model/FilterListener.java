/*
 * Declares a predicate that accepts or rejects an object for given search values.
 */
package br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.model;

public interface FilterListener {
	
	boolean filter(Object obj, String[] searchValues);
	
}
