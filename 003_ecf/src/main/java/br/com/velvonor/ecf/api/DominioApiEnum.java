package br.com.velvonor.ecf.api;

import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Endereços e valores fixos da API de integração da Domínio (Onvio): token OAuth do ERP,
 * ativação da chave de integração do cliente, envio de XML em lotes e consulta do lote.
 */
public enum DominioApiEnum {

	URL_TOKEN("https://auth.thomsonreuters.com/oauth/token"),
	AUDIENCE_TOKEN("409f91f6-dc17-44c8-a5d8-e0a1bafd8b67"),
	URL_CONFIRMAR_KEY_CLIENTE("https://api.onvio.com.br/dominio/integration/v1/activation/info"),
	URL_GERAR_INTEGRATION_KEY("https://api.onvio.com.br/dominio/integration/v1/activation/enable"),
	URL_ENVIO_XML("https://api.onvio.com.br/dominio/invoice/v3/batches"),
	URL_CONSULTA_ENVIO("https://api.onvio.com.br/dominio/invoice/v3/batches/");

	private final String valorCampo;

	private DominioApiEnum(String valorCampo) {
		this.valorCampo = valorCampo;
	}

	/** With the config.properties setting dominio.url, the addresses go to that scheme, host and port. */
	public String getValorCampo() {
		String base = PropertiesHelper.getProperty("dominio.url");
		// Only the https values are rewritten, and only their scheme and host, so the path stays
		// after the base. AUDIENCE_TOKEN never changes. A base ending in "/" would give the path a
		// double slash.
		return StringUtils.isBlank(base) || !valorCampo.startsWith("https://") ? valorCampo : valorCampo.replaceFirst("^https://[^/]+", base);
	}
}
