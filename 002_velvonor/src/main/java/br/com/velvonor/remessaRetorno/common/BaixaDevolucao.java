/*
 * Pairs a write-off/return code with a number of days, both set through the constructor or setters
 * with no checks.
 */
package br.com.velvonor.remessaRetorno.common;

import br.com.velvonor.remessaRetorno.common.enums.CodigoBaixaDevolucaoEnum;

public class BaixaDevolucao {
	
	private CodigoBaixaDevolucaoEnum codigoParaBaixaDevolucao;
	/**
	 * Kept as text, so nothing here parses it or checks its range; the caller supplies it in
	 * whatever form the file needs.
	 */
	private String numeroDiasBaixaDevolucao;
	
	public BaixaDevolucao(){}

	public BaixaDevolucao(CodigoBaixaDevolucaoEnum codigoParaBaixaDevolucao,
			String numeroDiasBaixaDevolucao) {
		this.codigoParaBaixaDevolucao = codigoParaBaixaDevolucao;
		this.numeroDiasBaixaDevolucao = numeroDiasBaixaDevolucao;
	}

	public CodigoBaixaDevolucaoEnum getCodigoParaBaixaDevolucao() {
		return codigoParaBaixaDevolucao;
	}

	public void setCodigoParaBaixaDevolucao(
			CodigoBaixaDevolucaoEnum codigoParaBaixaDevolucao) {
		this.codigoParaBaixaDevolucao = codigoParaBaixaDevolucao;
	}

	public String getNumeroDiasBaixaDevolucao() {
		return numeroDiasBaixaDevolucao;
	}

	public void setNumeroDiasBaixaDevolucao(String numeroDiasBaixaDevolucao) {
		this.numeroDiasBaixaDevolucao = numeroDiasBaixaDevolucao;
	}
	
	
}
