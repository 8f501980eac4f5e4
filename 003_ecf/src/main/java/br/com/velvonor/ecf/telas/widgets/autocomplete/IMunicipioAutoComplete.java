/*
 * Gets and sets the Municipio value held by an autocomplete component.
 */
package br.com.velvonor.ecf.telas.widgets.autocomplete;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;

public interface IMunicipioAutoComplete {

	Municipio getMunicipioAutoComplete();

	void setMunicipioAutoComplete(Municipio dto);

}
