/*
 * Describes the company on whose behalf files are produced: registration type and number, bank
 * agreement and its check digit, agency and account with their check digits, name, wallet and
 * wallet variation. Values are plain strings stored as given. The only rule is in
 * setTipoInscricao, which sets the registration number to zeros for the type whose code is "0".
 */
package br.com.velvonor.remessaRetorno.common;

import br.com.velvonor.remessaRetorno.common.enums.TipoInscricaoEmpresaEnum;

public class Empresa {

	private TipoInscricaoEmpresaEnum tipoInscricao;
	private String numeroInscricao;
	private String convenioBanco;
	private String numeroAgencia;
	private String dvAgencia;
	private String numeroConta;
	private String dvConta;
	private String dvContaAgencia;
	private String dvConvenio;
	private String nomeEmpresa;
	private String carteira;
	private String variacaoCarteira;

	/**
	 * Mind the argument order: dvConvenio comes right after convenioBanco, before the agency,
	 * which differs from the field order. This constructor assigns tipoInscricao directly, so the
	 * zero-fill in setTipoInscricao does not run here.
	 */
	public Empresa(TipoInscricaoEmpresaEnum tipoInscricao,
			String numeroInscricao, String convenioBanco, String dvConvenio, String numeroAgencia,
			String dvAgencia, String numeroconta, String dvConta,
			String dvContaAgencia, String nomeEmpresa, String carteira,
			String variacaoCarteira) {

		this.tipoInscricao = tipoInscricao;
		this.numeroInscricao = numeroInscricao;
		this.convenioBanco = convenioBanco;
		this.dvConvenio = dvConvenio;
		this.numeroAgencia = numeroAgencia;
		this.dvAgencia = dvAgencia;
		this.numeroConta = numeroconta;
		this.dvConta = dvConta;
		this.dvContaAgencia = dvContaAgencia;
		this.nomeEmpresa = nomeEmpresa;
		this.carteira = carteira;
		this.variacaoCarteira = variacaoCarteira;
	}

	public Empresa() {}

	public TipoInscricaoEmpresaEnum getTipoInscricao() {
		return tipoInscricao;
	}

	/**
	 * Because getCodigo() is called on the argument, a null argument throws NullPointerException
	 * after the field has already been set. When the code is "0", numeroInscricao becomes fourteen
	 * zeros, overwriting any earlier value. A later setNumeroInscricao call replaces it again, so
	 * call order decides the final number.
	 */
	public void setTipoInscricao(TipoInscricaoEmpresaEnum tipoInscricao) {
		this.tipoInscricao = tipoInscricao;
		if(tipoInscricao.getCodigo().equals("0")){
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

	public String getCarteira() {
		 return carteira;
	}
	
	public String getVariacaoCarteira() {
		return variacaoCarteira;
	}

	public void setCarteira(String carteira) {
		this.carteira = carteira;
	}

	public void setVariacaoCarteira(String variacaoCarteira) {
		this.variacaoCarteira = variacaoCarteira;
	}

	public String getDvConvenio() {
		return dvConvenio;
	}

	public void setDvConvenio(String dvConvenio) {
		this.dvConvenio = dvConvenio;
	}

}
