/*
 * Holds a boleto payer's name, CPF or CNPJ document, address, inscription type and phone. The
 * document is stored as given, except that the deprecated three-argument constructor formats it
 * first, and getDocumento strips its punctuation. validarPagagor checks the fields a payer needs.
 */
package br.com.velvonor.boletos.common;

import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.common.enums.TipoInscricaoEmpresaEnum;

import org.apache.commons.lang3.StringUtils;

public class Pagador {

	private String nome;
	private String documento;
	private Endereco endereco;
	private TipoInscricaoEmpresaEnum tipoInscricaoSacado;
	private String telefone;

	/**
	 * Starts with an empty Endereco so validarPagagor can call endereco.validarEndereco() without
	 * a null check.
	 */
	public Pagador() {
		this.endereco = new Endereco();
	}

	@Deprecated
	public Pagador(String nome, String cpf, Endereco endereco) {
		// The empty Endereco is replaced at once by the argument, so a null endereco here leaves
		// the field null and validarPagagor then throws NullPointerException.
		this.endereco = new Endereco();
		this.nome = nome;
		this.documento = FormatterHelper.formatarCpfCnpj(cpf);
		this.endereco = endereco;
	}

	@Deprecated
	public Pagador(String nome, String cpf, Endereco endereco, TipoInscricaoEmpresaEnum tipoInscricaoSacado) {
		this.endereco = new Endereco();
		this.nome = nome;
		this.documento = cpf;
		this.endereco = endereco;
		this.tipoInscricaoSacado = tipoInscricaoSacado;
	}

	public Pagador(String nome, String cpf, Endereco endereco, TipoInscricaoEmpresaEnum tipoInscricaoSacado,
			String telefone) {
		this.endereco = new Endereco();
		this.nome = nome;
		this.documento = cpf;
		this.endereco = endereco;
		this.tipoInscricaoSacado = tipoInscricaoSacado;
		this.telefone = telefone;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getDocumento() {
		// Removes slashes, dots and hyphens, so "12.345.678/0001-90" becomes "12345678000190".
		// Throws NullPointerException if no document was set.
		return documento.replaceAll("/", "").replace(".", "").replace("-", "");
	}

	public void setDocumento(String cpf) {
		this.documento = cpf;
	}

	public Endereco getEndereco() {
		return endereco;
	}

	public void setEndereco(Endereco endereco) {
		this.endereco = endereco;
	}

	public TipoInscricaoEmpresaEnum getTipoInscricaoSacado() {
		return tipoInscricaoSacado;
	}

	public void setTipoInscricaoSacado(TipoInscricaoEmpresaEnum tipoInscricaoSacado) {
		this.tipoInscricaoSacado = tipoInscricaoSacado;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public boolean isCpf() {
		// Passes the stored document with its punctuation, not the stripped getDocumento value.
		return FormatterHelper.isCpf(documento);
	}

	public boolean validarPagagor() {

		// All four must hold: non-blank name and document, an address that validates, and a
		// non-null inscription type.
		if (StringUtils.isNotBlank(nome) && StringUtils.isNotBlank(documento) && endereco.validarEndereco()
				&& this.tipoInscricaoSacado != null) {
			return true;
		}
		return false;

	}

}
