/*
 * Holds the Dominio integration settings as an embeddable value with no identity or table of its
 * own; its fields become dominio_-prefixed columns in the table of the entity that embeds it. The
 * client integration key is the only field with a validation constraint. The token, its last
 * generation date and the four automatic XML sending flags are plain state changed through the
 * accessors. A new instance starts active, with every sending flag off.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.hibernate.validator.constraints.NotEmpty;

@Embeddable
public class IntegracaoDominio implements Serializable{

	private static final long serialVersionUID = 6633190467692640414L;

	@Column(name = "dominio_integrationkey")
	private String integrationKey;
	
	/**
	 * Hibernate Validator rejects null and the empty string here, but a value made only of spaces
	 * passes; integrationKey above has no such check.
	 */
	@Column(name = "dominio_integrationkey_cliente")
	@NotEmpty(message="A INTEGRATION KEY deve ser informada")
	private String integrationKeyCliente;
	
	/**
	 * The column width is set to 1000 characters so that longer token strings fit.
	 */
	@Column(name = "dominio_token_erp", length = 1000)
	private String tokenERP;
	
	/**
	 * With no name attribute, this column takes the name the naming strategy derives from the
	 * field, so it lacks the dominio_ prefix.
	 */
	@Column
	private Date dataUltGeracaoToken;
	
	/**
	 * The columnDefinition default only shapes generated DDL and rows inserted outside Hibernate;
	 * an object built in Java starts false from the field's own default.
	 */
	@Column(name = "dominio_envioautxmlnfc", columnDefinition = "boolean default 'false'")
	private boolean envioAutXmlAposEmissaoNfc;
	
	@Column(name = "dominio_envioautxmlnfe", columnDefinition = "boolean default 'false'")
	private boolean envioAutXmlAposEmissaoNfe;
	
	@Column(name = "dominio_envioautxmlcte", columnDefinition = "boolean default 'false'")
	private boolean envioAutXmlAposEmissaoCte;
	
	@Column(name = "dominio_envioautxmlSat", columnDefinition = "boolean default 'false'")
	private boolean envioAutXmlAposEmissaoSat;
	
	/**
	 * Starts true in Java, but the column carries no database default.
	 */
	@Column(name = "dominio_ativo")
	private boolean ativo = true;

	public String getIntegrationKey() {
		return integrationKey;
	}

	public void setIntegrationKey(String integrationKey) {
		this.integrationKey = integrationKey;
	}

	public String getTokenERP() {
		return tokenERP;
	}

	public void setTokenERP(String tokenERP) {
		this.tokenERP = tokenERP;
	}

	public Date getDataUltGeracaoToken() {
		return dataUltGeracaoToken;
	}

	public void setDataUltGeracaoToken(Date dataUltGeracaoToken) {
		this.dataUltGeracaoToken = dataUltGeracaoToken;
	}

	public String getIntegrationKeyCliente() {
		return integrationKeyCliente;
	}

	public void setIntegrationKeyCliente(String integrationKeyCliente) {
		this.integrationKeyCliente = integrationKeyCliente;
	}

	public boolean isEnvioAutXmlAposEmissaoNfc() {
		return envioAutXmlAposEmissaoNfc;
	}

	public void setEnvioAutXmlAposEmissaoNfc(boolean envioAutXmlAposEmissaoNfc) {
		this.envioAutXmlAposEmissaoNfc = envioAutXmlAposEmissaoNfc;
	}

	public boolean isEnvioAutXmlAposEmissaoNfe() {
		return envioAutXmlAposEmissaoNfe;
	}

	public void setEnvioAutXmlAposEmissaoNfe(boolean envioAutXmlAposEmissaoNfe) {
		this.envioAutXmlAposEmissaoNfe = envioAutXmlAposEmissaoNfe;
	}

	public boolean isEnvioAutXmlAposEmissaoCte() {
		return envioAutXmlAposEmissaoCte;
	}

	public void setEnvioAutXmlAposEmissaoCte(boolean envioAutXmlAposEmissaoCte) {
		this.envioAutXmlAposEmissaoCte = envioAutXmlAposEmissaoCte;
	}

	public boolean isEnvioAutXmlAposEmissaoSat() {
		return envioAutXmlAposEmissaoSat;
	}

	public void setEnvioAutXmlAposEmissaoSat(boolean envioAutXmlAposEmissaoSat) {
		this.envioAutXmlAposEmissaoSat = envioAutXmlAposEmissaoSat;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}
	
}
