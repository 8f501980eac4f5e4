/*
 * Read-only address data; getMunicipio links the address to its municipality record.
 */
package br.com.velvonor.emissornfse.shared;

/**
 * Interface para o endereço
 */
public interface IEndereco {

	String getEndereco();
	String getNumero();
	String getComplemento();
	String getBairro();
	String getCep();
	IMunicipio getMunicipio();
}
