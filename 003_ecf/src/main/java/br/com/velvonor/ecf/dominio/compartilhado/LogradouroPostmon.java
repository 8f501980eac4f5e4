package br.com.velvonor.ecf.dominio.compartilhado;

import org.apache.commons.lang3.StringUtils;

/**
 * Endereço de um CEP na resposta JSON do Postmon (cep, logradouro, complemento, bairro, cidade,
 * estado, cidade_info.codigo_ibge); copiado para os cadastros como o do ViaCEP.
 */
public class LogradouroPostmon extends LogradouroViaCEP {

	private String cidade;
	private String estado;
	/**
	 * Named exactly as the JSON key, underscore included.
	 */
	private CidadeInfo cidade_info;

	/** Parte "cidade_info" da resposta. */
	static class CidadeInfo {
		private String codigo_ibge;
	}

	@Override
	public boolean isCepValido() {
		// Postmon has no "erro" flag here. A CEP counts as found only when cep and cidade are both
		// filled.
		return StringUtils.isNotBlank(cep) && StringUtils.isNotBlank(cidade);
	}

	@Override
	protected String getCidade() {
		return cidade;
	}

	@Override
	protected String getUf() {
		return estado;
	}

	@Override
	protected String getCodigoIbge() {
		return cidade_info == null ? null : cidade_info.codigo_ibge;
	}
}
