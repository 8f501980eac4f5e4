package br.com.velvonor.emissornfse.shared;

import java.math.BigDecimal;
import java.util.List;

/**
 * Interface para o lote de nota fiscal de serviço
 */
public interface ILote {

	/**
	 * Wildcard lets implementations return a list of their own IRps subtype; callers can read but
	 * not add.
	 */
	List<? extends IRps> getNotaFiscalServico();
	Long getNumeroLote();
	IEntidade getPrestador();
	Long getQuantidadeRps();
	BigDecimal getValorTotalServicos();
	/**
	 * Totals are reported by the implementation, not computed here from the RPS list.
	 */
	BigDecimal getValorTotalDescontos();
	BigDecimal getValorTotalBaseCalculo();
}
