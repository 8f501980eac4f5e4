/*
 * Holds company data as text and copies it onto four kinds of records, each through its own
 * setDados method. Every field starts as an empty string, so contains and isEmpty work on a fresh
 * instance even if a setter was never called. The copy methods strip non-digits from cep, phone
 * and numero through FormatterHelper.onlyNumber. They use fantasia for the trade name only when it
 * is non-empty, and otherwise fall back to nome.
 */
package br.com.velvonor.ecf.dominio.compartilhado;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contador.Contador;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;

public class DadosCnpjReceita {
	String nome = "";
	String telefone = "";
	String cep = "";
	String numero = "";
	String fantasia = "";
	String email = "";

	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getTelefone() {
		return telefone;
	}
	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}
	public String getCep() {
		return cep;
	}
	public void setCep(String cep) {
		this.cep = cep;
	}
	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}
	public String getFantasia() {
		return fantasia;
	}
	public void setFantasia(String fantasia) {
		this.fantasia = fantasia;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}

	public void setDadosClienteFornecedor(ClienteFornecedor cliFor) {
		// A null argument is replaced by a new local ClienteFornecedor, and the caller keeps no
		// reference to it, so nothing filled here reaches the caller.
		if (cliFor == null) {
			cliFor = new ClienteFornecedor();
		}
		cliFor.setRazaoSocial(this.nome);
		cliFor.setCep(FormatterHelper.onlyNumber(this.cep));
		// Two phones separated by a slash are split. For "11 3333-4444/11 98888-7777" the first
		// part gives telefone 1133334444 and the second gives celular 11988887777, and any further
		// parts are ignored.
		if (this.telefone.contains("/")) {
			String[] fones = this.telefone.split("/");
			cliFor.setTelefone(FormatterHelper.onlyNumber(fones[0]));
			cliFor.setCelular(FormatterHelper.onlyNumber(fones[1]));
		} else {
			cliFor.setTelefone(FormatterHelper.onlyNumber(this.telefone));
		}
		cliFor.setNumero(FormatterHelper.onlyNumber(this.numero));
		if (!this.fantasia.isEmpty()) {
			cliFor.setNomeFantasia(fantasia);
		} else {
			cliFor.setNomeFantasia(this.nome);
		}
		cliFor.setEmail(email);
	}

	/**
	 * Unlike the client copy, this one sets no razão social, keeps only the phone before a slash,
	 * and fills nomeEmpresa from fantasia or nome.
	 */
	public void setDadosContadorContabilidade(Contador cliFor) {
		if (cliFor == null) {
			cliFor = new Contador();
		}
		cliFor.setCep(FormatterHelper.onlyNumber(this.cep));
		if (this.telefone.contains("/")) {
			String[] fones = this.telefone.split("/");
			cliFor.setTelefone(FormatterHelper.onlyNumber(fones[0]));
		} else {
			cliFor.setTelefone(FormatterHelper.onlyNumber(this.telefone));
		}
		cliFor.setNumero(FormatterHelper.onlyNumber(this.numero));
		if (!this.fantasia.isEmpty()) {
			cliFor.setNomeEmpresa(fantasia);
		} else {
			cliFor.setNomeEmpresa(this.nome);
		}
		cliFor.setEmail(email);
	}

	/**
	 * Expects a non-null empresa, because unlike the first two methods there is no replacement
	 * object.
	 */
	public void setDadosEmpresa(Empresa empresa) {
		empresa.setRazaoSocial(this.nome);
		empresa.setCep(FormatterHelper.onlyNumber(this.cep));
		if (this.telefone.contains("/")) {
			String[] fones = this.telefone.split("/");
			empresa.setTelefone(FormatterHelper.onlyNumber(fones[0]));
			empresa.setCelular(FormatterHelper.onlyNumber(fones[1]));
		} else {
			empresa.setTelefone(FormatterHelper.onlyNumber(this.telefone));
		}
		empresa.setNumero(FormatterHelper.onlyNumber(this.numero));
		if (!this.fantasia.isEmpty()) {
			empresa.setNomeFantasia(fantasia);
		} else {
			empresa.setNomeFantasia(this.nome);
		}
		empresa.setEmail(email);
	}
	
	public void setDadosTransportador(Transportador transportador) {
		// Copies the same fields as setDadosEmpresa onto a transportador, and also requires a
		// non-null argument.
		transportador.setRazaoSocial(this.nome);
		transportador.setCep(FormatterHelper.onlyNumber(this.cep));
		if (this.telefone.contains("/")) {
			String[] fones = this.telefone.split("/");
			transportador.setTelefone(FormatterHelper.onlyNumber(fones[0]));
			transportador.setTelefone(FormatterHelper.onlyNumber(fones[1]));
		} else {
			transportador.setTelefone(FormatterHelper.onlyNumber(this.telefone));
		}
		transportador.setNumero(FormatterHelper.onlyNumber(this.numero));
		if (!this.fantasia.isEmpty()) {
			transportador.setNomeFantasia(fantasia);
		} else {
			transportador.setNomeFantasia(this.nome);
		}
		transportador.setEmail(email);
	}
}
