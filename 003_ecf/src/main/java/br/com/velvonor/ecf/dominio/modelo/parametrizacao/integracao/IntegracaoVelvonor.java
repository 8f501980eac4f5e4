/*
 * Holds the Velvonor integration settings as an embeddable value whose fields map to
 * gtech_-prefixed columns in the embedding entity's table. Only the URL has a validation
 * constraint. The six automatic XML sending flags cover Nfc, Nfe, Cte, NFse, NotasCompra and Cfe,
 * and none of them declares a column default. Unlike the Dominio and Sieg settings, a new instance
 * starts inactive.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.hibernate.validator.constraints.NotEmpty;

@Embeddable
public class IntegracaoVelvonor implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * The field is named url, but the column and message refer to the API URL. Hibernate Validator
	 * fails it when it is null or empty.
	 */
	@Column(name = "gtech_urlapi")
	@NotEmpty(message="A URL da API deve ser informada")
	private String url;
	
	/**
	 * These are primitive booleans, so every flag is false on a new object and is stored as false
	 * unless its setter changes it.
	 */
	@Column(name = "gtech_envioautomaticoxml_nfc")
	private boolean envioAutomaticoXmlAposEmissaoNfc;
	
	@Column(name = "gtech_envioautomaticoxml_nfe")
	private boolean envioAutomaticoXmlAposEmissaoNfe;
	
	@Column(name = "gtech_envioautomaticoxml_cte")
	private boolean envioAutomaticoXmlAposEmissaoCte;
	
	@Column(name = "gtech_envioautomaticoxml_nfse")
	private boolean envioAutomaticoXmlAposEmissaoNFse;
	
	@Column(name = "gtech_envioautomaticoxml_notas_compra")
	private boolean envioAutomaticoXmlAposNotasCompra; 
	
	@Column(name = "gtech_envioautomaticoxml_cfe")
	private boolean envioAutomaticoXmlAposEmissaoCfe;

	/**
	 * Explicitly false, so the integration stays off until setAtivo(true) is called, whereas the
	 * Dominio and Sieg embeddables start with ativo true.
	 */
	@Column(name = "gtech_ativo")
	private boolean ativo = false;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public boolean isEnvioAutomaticoXmlAposEmissaoNFse() {
		return envioAutomaticoXmlAposEmissaoNFse;
	}

	public void setEnvioAutomaticoXmlAposEmissaoNFse(boolean envioAutomaticoXmlAposEmissaoNFse) {
		this.envioAutomaticoXmlAposEmissaoNFse = envioAutomaticoXmlAposEmissaoNFse;
	}

	public boolean isEnvioAutomaticoXmlAposNotasCompra() {
		return envioAutomaticoXmlAposNotasCompra;
	}

	public void setEnvioAutomaticoXmlAposNotasCompra(boolean envioAutomaticoXmlAposNotasCompra) {
		this.envioAutomaticoXmlAposNotasCompra = envioAutomaticoXmlAposNotasCompra;
	}

	public boolean isEnvioAutomaticoXmlAposEmissaoCfe() {
		return envioAutomaticoXmlAposEmissaoCfe;
	}

	public void setEnvioAutomaticoXmlAposEmissaoCfe(boolean envioAutomaticoXmlAposEmissaoCfe) {
		this.envioAutomaticoXmlAposEmissaoCfe = envioAutomaticoXmlAposEmissaoCfe;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

}
