/*
 * Issuer or recipient of a note. A full XML fills every field, while a summary sets only the
 * document, name and state registration, with an empty address.
 */
package br.com.velvonor.importacao.web.model.nfe.common;

/**
 * Emitente ou destinatário da nota.
 */
public class Entidade {

	/**
	 * CNPJ when the XML has one, otherwise CPF, stored as the XML text.
	 */
	private String cpfCnpj;
	private String razaoSocial;
	private String nomeFantasia;
	private String inscricaoEstadual;
	private String email;
	/**
	 * Never null when built by NFeImporter or from a summary; it may be an instance with no fields
	 * set.
	 */
	private Endereco endereco;

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getNomeFantasia() {
		return nomeFantasia;
	}

	public void setNomeFantasia(String nomeFantasia) {
		this.nomeFantasia = nomeFantasia;
	}

	public String getInscricaoEstadual() {
		return inscricaoEstadual;
	}

	public void setInscricaoEstadual(String inscricaoEstadual) {
		this.inscricaoEstadual = inscricaoEstadual;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Endereco getEndereco() {
		return endereco;
	}

	public void setEndereco(Endereco endereco) {
		this.endereco = endereco;
	}
}
