/*
 * Exposes a readable and writable search text on implementing types.
 */
package br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.model;

public interface HasSearchText {

	void setSearchText(String searchText);

	String getSearchText();
}
