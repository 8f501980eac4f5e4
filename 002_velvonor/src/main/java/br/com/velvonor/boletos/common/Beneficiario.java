/*
 * Holds the beneficiary's name, document and address, fixed at construction because there are no
 * setters. GeradorBoletoAPI builds it and stores it as the boleto's cedente.
 */
package br.com.velvonor.boletos.common;

/**
 * Beneficiário (cedente) do boleto: quem recebe o pagamento.
 */
public class Beneficiario {

	private String nomeBeneficiario;
	private String documento;
	private Endereco endereco;

	public Beneficiario(String nomeBeneficiario, String documento, Endereco endereco) {
		this.nomeBeneficiario = nomeBeneficiario;
		this.documento = documento;
		this.endereco = endereco;
	}

	public String getNomeBeneficiario() {
		return nomeBeneficiario;
	}

	public String getDocumento() {
		return documento;
	}

	public Endereco getEndereco() {
		return endereco;
	}

}
