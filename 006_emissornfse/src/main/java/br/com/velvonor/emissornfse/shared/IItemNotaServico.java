package br.com.velvonor.emissornfse.shared;

import java.math.BigDecimal;

/**
 * Interface para o item de nota da nota fiscal de serviço
 */
public interface IItemNotaServico {

	/**
	 * Money values use BigDecimal, so exact decimal arithmetic holds as long as callers keep it.
	 */
	BigDecimal getValorServicoLiquido();
	BigDecimal getAliquota();
	BigDecimal getValorDeducao();
	String getJustificativaDeducao();
	BigDecimal getValorBaseCalculo();
	BigDecimal getValorIss();

	/**
	 * Carries the service codes; getDescricaoServico is the item's own text.
	 */
	IServico getServico();
	String getDescricaoServico();
}
