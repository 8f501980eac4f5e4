/*
 * Maps Santander CNAB 240 movement codes "01" to "13" to a description and a SituacaoBoletoEnum
 * state, through the shared CodigoMovimentacaoRetornoEnum interface. findByCodigo scans the
 * constants for an exact code match and returns null when none is found.
 */
package br.com.velvonor.remessaRetorno.common.enums.santander;

import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoEnum;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

public enum CodigoMovimentacaoRetornoSantanderCNAB240Enum implements CodigoMovimentacaoRetornoEnum {

	  /**
	   * Codes "01" to "08" map to BOLETO_LIQUIDADO, and "09" to "13" map to BOLETO_BAIXADO. The
	   * same code can mean something else in another bank's enum: "02" is liquidated here but
	   * registered in the Safra table. A code must therefore be looked up in the enum of the bank
	   * that produced the file.
	   */
	  POR_SALDO							 	("01", "Por saldo", 					SituacaoBoletoEnum.BOLETO_LIQUIDADO)
	, POR_CONTA							 	("02", "Por conta", 					SituacaoBoletoEnum.BOLETO_LIQUIDADO)
	, NO_PROPRIO_BANCO                   	("03", "No próprio banco", 				SituacaoBoletoEnum.BOLETO_LIQUIDADO)
	, COMPENSACAO_ELETRONICA             	("04", "Compensação eletrônica", 		SituacaoBoletoEnum.BOLETO_LIQUIDADO)
	, COMPENSACAO_CONVENCIONAL           	("05", "Compensação convencional", 		SituacaoBoletoEnum.BOLETO_LIQUIDADO)
	, ARQUIVO_MAGNETICO          	     	("06", "Arquivo magnético", 			SituacaoBoletoEnum.BOLETO_LIQUIDADO)
	, APOS_FERIADO_LOCAL               	 	("07", "Após feriado local", 			SituacaoBoletoEnum.BOLETO_LIQUIDADO)
	, EM_CARTORIO                  			("08", "Em cartório", 					SituacaoBoletoEnum.BOLETO_LIQUIDADO)
	, COMANDADA_BANCO                    	("09", "Comandada banco", 				SituacaoBoletoEnum.BOLETO_BAIXADO)
	, COMANDADA_CLIENTE_ARQUIVO          	("10", "Comandada cliente arquivo", 	SituacaoBoletoEnum.BOLETO_BAIXADO)
	, COMANDADA_CLIENTE_ON_LINE          	("11", "Comandada cliente on-line", 	SituacaoBoletoEnum.BOLETO_BAIXADO)
	, DECURSO_PRAZO_CLIENTE              	("12", "Decurso prazo – cliente", 		SituacaoBoletoEnum.BOLETO_BAIXADO)
	, DECURSO_PRAZO_BANCO                	("13", "Decurso prazo – banco", 		SituacaoBoletoEnum.BOLETO_BAIXADO);

	private String codigo;
	private String descricao;
	private SituacaoBoletoEnum situacaoBoleto;
	
	private CodigoMovimentacaoRetornoSantanderCNAB240Enum (String codigo, String descricao, SituacaoBoletoEnum situacaoBoleto) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.situacaoBoleto = situacaoBoleto;
	}

	@Override
	public String getCodigo() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	@Override
	public SituacaoBoletoEnum getSituacaoBoleto() {
		return situacaoBoleto;
	}
	
	/**
	 * The match is an exact String.equals, so "1" does not find "01". A null or unknown code
	 * returns null rather than throwing, and callers must check for it.
	 */
	public static CodigoMovimentacaoRetornoEnum findByCodigo(String codigo){
		for (CodigoMovimentacaoRetornoSantanderCNAB240Enum codigoEnum : values()) {
			if(codigoEnum.getCodigo().equals(codigo)){
				return codigoEnum;
			}
		}
		return null;
	}
}
