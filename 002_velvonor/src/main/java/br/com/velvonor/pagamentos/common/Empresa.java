/*
 * Company data for payment files: inscription type and number, bank agreement, agency and account
 * with check digits, name and address. The Sicredi headers read these fields and fit each to its
 * own width, e.g. the inscription number zero-filled to 14 places and the name cut or padded to
 * 30. Apart from setTipoInscricao, values are stored as given, without checks.
 */
package br.com.velvonor.pagamentos.common;

import br.com.velvonor.boletos.common.Endereco;
import br.com.velvonor.remessaRetorno.common.enums.TipoInscricaoEmpresaEnum;

public class Empresa {

	// TIPO E NUMERO DE INSCRICAO DE EMPRESA
	private TipoInscricaoEmpresaEnum tipoInscricao;
	private String numeroInscricao;

	// CONVENIO DO BANCO FEBRABAN
	private String convenioBanco;

	// NUMERO DA AGENCIA E SEU DV
	private String numeroAgencia;
	private String dvAgencia;

	// NUMERO DA CONTA CORRENTE E SEU DV
	private String numeroConta;
	private String dvConta;

	// DIGITO VERIFICADOR DA CONTA/AGENCIA
	private String dvContaAgencia;

	// DV DO CONVENIO
	private String dvConvenio;

	// NOME DA EMPRESA/CEDENTE
	private String nomeEmpresa;

	/**
	 * The payment lot header reads logradouro, numero, cidade, cep and uf from this, so it must be
	 * set before that header is built.
	 */
	private Endereco endereco;

	/**
	 * Parameters run in a different order from the fields (dvConvenio right after convenioBanco,
	 * dvContaAgencia after dvConta), and all but the first and last are Strings, so a swapped
	 * argument still compiles. The code "0" rule of setTipoInscricao is not applied here.
	 */
	public Empresa(TipoInscricaoEmpresaEnum tipoInscricao, String numeroInscricao, String convenioBanco,
			String dvConvenio, String numeroAgencia, String dvAgencia, String numeroConta, String dvConta,
			String dvContaAgencia, String nomeEmpresa, Endereco endereco) {
		super();
		this.tipoInscricao = tipoInscricao;
		this.numeroInscricao = numeroInscricao;
		this.convenioBanco = convenioBanco;
		this.dvConvenio = dvConvenio;
		this.numeroAgencia = numeroAgencia;
		this.dvAgencia = dvAgencia;
		this.numeroConta = numeroConta;
		this.dvConta = dvConta;
		this.dvContaAgencia = dvContaAgencia;
		this.nomeEmpresa = nomeEmpresa;
		this.endereco = endereco;
	}

	public Empresa() {
		super();
	}

	public TipoInscricaoEmpresaEnum getTipoInscricao() {
		return tipoInscricao;
	}

	/**
	 * Call order matters: with code "0" the inscription number is forced to 14 zeros, but a later
	 * setNumeroInscricao overwrites it; a null type throws when getCodigo is called.
	 */
	public void setTipoInscricao(TipoInscricaoEmpresaEnum tipoInscricao) {
		this.tipoInscricao = tipoInscricao;

		if (tipoInscricao.getCodigo().equals("0")) {
			this.numeroInscricao = "00000000000000";
		}
	}

	public String getNumeroInscricao() {
		return numeroInscricao;
	}

	public void setNumeroInscricao(String numeroInscricao) {
		this.numeroInscricao = numeroInscricao;
	}

	public String getConvenioBanco() {
		return convenioBanco;
	}

	public void setConvenioBanco(String convenioBanco) {
		this.convenioBanco = convenioBanco;
	}

	public String getNumeroAgencia() {
		return numeroAgencia;
	}

	public void setNumeroAgencia(String numeroAgencia) {
		this.numeroAgencia = numeroAgencia;
	}

	public String getDvAgencia() {
		return dvAgencia;
	}

	public void setDvAgencia(String dvAgencia) {
		this.dvAgencia = dvAgencia;
	}

	public String getNumeroConta() {
		return numeroConta;
	}

	public void setNumeroConta(String numeroconta) {
		this.numeroConta = numeroconta;
	}

	public String getDvConta() {
		return dvConta;
	}

	public void setDvConta(String dvConta) {
		this.dvConta = dvConta;
	}

	public String getDvContaAgencia() {
		return dvContaAgencia;
	}

	public void setDvContaAgencia(String dvContaAgencia) {
		this.dvContaAgencia = dvContaAgencia;
	}

	public String getNomeEmpresa() {
		return nomeEmpresa;
	}

	public void setNomeEmpresa(String nomeEmpresa) {
		this.nomeEmpresa = nomeEmpresa;
	}

	public String getDvConvenio() {
		return dvConvenio;
	}

	public void setDvConvenio(String dvConvenio) {
		this.dvConvenio = dvConvenio;
	}

	public Endereco getEndereco() {
		return endereco;
	}

	public void setEndereco(Endereco endereco) {
		this.endereco = endereco;
	}

}
