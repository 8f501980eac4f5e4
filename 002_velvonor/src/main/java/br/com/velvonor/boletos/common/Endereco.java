package br.com.velvonor.boletos.common;

import org.apache.commons.lang3.StringUtils;

/**
 * Endereço do pagador ou do beneficiário, impresso no boleto e enviado nos arquivos CNAB.
 */
public class Endereco {

	private String logradouro;
	private String numero;
	private String bairro;
	private String cep;
	private String cidade;
	private String uf;

	public Endereco() {
	}

	/**
	 * Values are stored as given; nothing is trimmed or checked until validarEndereco is called.
	 */
	public Endereco(String logradouro, String numero, String bairro, String cep, String cidade, String uf) {
		this.logradouro = logradouro;
		this.numero = numero;
		this.bairro = bairro;
		this.cep = cep;
		this.cidade = cidade;
		this.uf = uf;
	}

	public String getLogradouro() {
		return logradouro;
	}

	public String getNumero() {
		return numero;
	}

	public String getBairro() {
		return bairro;
	}

	public String getCep() {
		return cep;
	}

	public String getCidade() {
		return cidade;
	}

	public String getUf() {
		return uf;
	}

	/**
	 * Logradouro, bairro, CEP, cidade e UF são obrigatórios; o número pode faltar.
	 */
	public boolean validarEndereco() {
		// A null, empty or whitespace-only field fails the check, and numero is not looked at.
		return StringUtils.isNoneBlank(logradouro, bairro, cep, cidade, uf);
	}

}
