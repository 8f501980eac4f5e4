/*
 * Read-only municipality data: an id, a name, its state and a text that combines the municipality
 * with the state abbreviation.
 */
package br.com.velvonor.emissornfse.shared;

/**
 * Interface para a classe Municipio
 */
public interface IMunicipio {
	
	Long id = null;
	
	String nome = null;
	
	IEstado estado = null;
	
	String municipioSiglaEstado = null;
	
	Long getId();
	
	String getNome();
	
	IEstado getEstado();
	
	String getMunicipioSiglaEstado();
}
