/*
 * Holds the Sieg integration settings as an embeddable value mapped to sieg_-prefixed columns of
 * the embedding entity's table. The API URL and the accounting e-mail must be filled in when the
 * object is validated. Four flags choose whether XML is sent automatically for Nfc, Nfe, Cte and
 * NotaCompra documents, and ativo switches the whole integration on or off.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.hibernate.validator.constraints.Email;
import org.hibernate.validator.constraints.NotEmpty;

@Embeddable
public class IntegracaoSieg implements Serializable{

	private static final long serialVersionUID = 6633190467692640414L;
	
	@Column(name = "sieg_urlapi")
	@NotEmpty(message="A URL da API deve ser informada")
	private String urlApi;
	
	@Column(name = "sieg_emailcontabilidade")
	@Email(message="Formato de e-mail é incorreto")
	@NotEmpty(message="O e-mail deve ser informado")
	private String emailcontabilidade;
	
	/**
	 * The Nfc flag uses the unsuffixed column name. Each of these four columns defaults to true in
	 * generated DDL, while a new Java object starts with the flag false until it is set.
	 */
	@Column(name = "sieg_envioautomaticoxml",  columnDefinition = "boolean default 'true'")
	private boolean envioAutomaticoXmlAposEmissaoNfc;
	
	@Column(name = "sieg_envioautomaticoxmlnfe",  columnDefinition = "boolean default 'true'")
	private boolean envioAutomaticoXmlAposEmissaoNfe;
	
	@Column(name = "sieg_envioautomaticoxmlcte",  columnDefinition = "boolean default 'true'")
	private boolean envioAutomaticoXmlAposEmissaoCte;
	
	@Column(name = "sieg_envioautomaticoxmlnotacompra", columnDefinition = "boolean default 'true'")
	private boolean envioAutomaticoXmlAposEmissaoNotaCompra;
	
	/**
	 * Starts true for new instances, with no matching column default.
	 */
	@Column(name = "sieg_ativo")
	private boolean ativo = true;

	public String getUrlApi() {
		return urlApi;
	}

	public void setUrlApi(String urlApi) {
		this.urlApi = urlApi;
	}

	public String getEmailcontabilidade() {
		return emailcontabilidade;
	}

	public void setEmailcontabilidade(String emailcontabilidade) {
		this.emailcontabilidade = emailcontabilidade;
	}

	public boolean isEnvioAutomaticoXmlAposEmissaoNfc() {
		return envioAutomaticoXmlAposEmissaoNfc;
	}

	public void setEnvioAutomaticoXmlAposEmissaoNfc(boolean envioAutomaticoXmlAposEmissaoNfc) {
		this.envioAutomaticoXmlAposEmissaoNfc = envioAutomaticoXmlAposEmissaoNfc;
	}

	public boolean isEnvioAutomaticoXmlAposEmissaoNfe() {
		return envioAutomaticoXmlAposEmissaoNfe;
	}

	public void setEnvioAutomaticoXmlAposEmissaoNfe(boolean envioAutomaticoXmlAposEmissaoNfe) {
		this.envioAutomaticoXmlAposEmissaoNfe = envioAutomaticoXmlAposEmissaoNfe;
	}

	public boolean isEnvioAutomaticoXmlAposEmissaoCte() {
		return envioAutomaticoXmlAposEmissaoCte;
	}

	public void setEnvioAutomaticoXmlAposEmissaoCte(boolean envioAutomaticoXmlAposEmissaoCte) {
		this.envioAutomaticoXmlAposEmissaoCte = envioAutomaticoXmlAposEmissaoCte;
	}

	public boolean isEnvioAutomaticoXmlAposEmissaoNotaCompra() {
		return envioAutomaticoXmlAposEmissaoNotaCompra;
	}

	public void setEnvioAutomaticoXmlAposEmissaoNotaCompra(boolean envioAutomaticoXmlAposEmissaoNotaCompra) {
		this.envioAutomaticoXmlAposEmissaoNotaCompra = envioAutomaticoXmlAposEmissaoNotaCompra;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}
	
}
