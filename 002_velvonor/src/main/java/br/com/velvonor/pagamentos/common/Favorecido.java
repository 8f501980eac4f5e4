/*
 * Bundles a payee's name, CPF or CNPJ document, bank, branch and account, each with its own check
 * digit, and address; every value is set once by the constructor and only read afterwards.
 */
package br.com.velvonor.pagamentos.common;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Endereco;

/**
 * Quem recebe o pagamento: nome, CPF/CNPJ, conta de crédito e endereço (segmentos A e B).
 */
public class Favorecido {

	private String nome;
	private String documento;
	private BancosEnum banco;
	private String agencia;
	private String digitoAgencia;
	private String conta;
	private String digitoConta;
	private Endereco endereco;

	/**
	 * Check digits stay separate from branch and account numbers so each can fill its own
	 * fixed-width field; no argument is validated, so nulls pass through to whatever reads them.
	 */
	public Favorecido(String nome, String documento, BancosEnum banco, String agencia, String digitoAgencia, String conta,
			String digitoConta, Endereco endereco) {
		this.nome = nome;
		this.documento = documento;
		this.banco = banco;
		this.agencia = agencia;
		this.digitoAgencia = digitoAgencia;
		this.conta = conta;
		this.digitoConta = digitoConta;
		this.endereco = endereco;
	}

	public String getNome() {
		return nome;
	}

	public String getDocumento() {
		return documento;
	}

	public BancosEnum getBanco() {
		return banco;
	}

	public String getAgencia() {
		return agencia;
	}

	public String getDigitoAgencia() {
		return digitoAgencia;
	}

	public String getConta() {
		return conta;
	}

	public String getDigitoConta() {
		return digitoConta;
	}

	public Endereco getEndereco() {
		return endereco;
	}

}
