/*
 * Address of a note participant held as plain strings and filled by NFeImporter from enderEmit or
 * enderDest. Every field stays null when the address tag is missing, and summaries from the
 * distribution get an empty instance.
 */
package br.com.velvonor.importacao.web.model.nfe.common;

/**
 * Endereço de um participante da nota (enderEmit/enderDest).
 */
public class Endereco {

	/**
	 * Street and number together, for example 'Rua A, 123', while numero also holds the number
	 * alone.
	 */
	private String logradouro;
	private String numero;
	private String complemento;
	private String bairro;
	/**
	 * Municipality code from cMun, kept beside the municipality name.
	 */
	private String codMunicipio;
	private String municipio;
	private String uf;
	private String cep;
	private String foneFax;

	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCodMunicipio() {
		return codMunicipio;
	}

	public void setCodMunicipio(String codMunicipio) {
		this.codMunicipio = codMunicipio;
	}

	public String getMunicipio() {
		return municipio;
	}

	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getFoneFax() {
		return foneFax;
	}

	public void setFoneFax(String foneFax) {
		this.foneFax = foneFax;
	}
}
